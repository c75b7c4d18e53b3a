/*
 * Launches an operating-system process for a command, optionally inside a given working directory.
 */
package com.atlassian.plugin.maven.license.exec;

import java.io.File;
import java.io.IOException;

public interface ProcessFactory {

    Process create(String... command) throws IOException;

    Process create(File workingDirectory, String... command) throws IOException;
}
