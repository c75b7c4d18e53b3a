package com.atlassian.plugin.maven.license.exec;

import java.io.File;
import java.io.IOException;

/**
 * Starts processes with stderr merged into stdout, which is the one stream callers read.
 */
public class DefaultProcessFactory implements ProcessFactory {

    @Override
    public Process create(String... command) throws IOException {
        return new ProcessBuilder(command).redirectErrorStream(true).start();
    }

    @Override
    public Process create(File workingDirectory, String... command) throws IOException {
        return new ProcessBuilder(command).directory(workingDirectory).redirectErrorStream(true).start();
    }
}
