/*
 * Builds argument lists for the npm CLI. A static factory starts the list with "npm" and a
 * subcommand, chained methods append arguments in call order, and build returns a copy. Each
 * appending method rejects null or blank input with IllegalArgumentException before touching the
 * list, so a failed call leaves the builder unchanged. Nothing checks that an argument suits the
 * subcommand, so callers must choose the right ones.
 */
package com.atlassian.plugin.maven.license.sources.npm;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Builder class for constructing npm commands with argument validation.
 */
public class NpmCommandBuilder {
    private final List<String> command = new ArrayList<>();

    /**
     * Private, so the factories are the only way in, and every list starts with "npm".
     */
    private NpmCommandBuilder() {
        command.add("npm");
    }

    public static NpmCommandBuilder publish() {
        NpmCommandBuilder builder = new NpmCommandBuilder();
        builder.command.add("publish");
        return builder;
    }

    public static NpmCommandBuilder pack() {
        NpmCommandBuilder builder = new NpmCommandBuilder();
        builder.command.add("pack");
        return builder;
    }

    public static NpmCommandBuilder version() {
        NpmCommandBuilder builder = new NpmCommandBuilder();
        // The flag takes the subcommand slot, giving [npm, --version].
        builder.command.add("--version");
        return builder;
    }

    /**
     * Add package specification in the format: packagename@version
     */
    public NpmCommandBuilder packageSpec(String packageName, String version) {
        if (StringUtils.isBlank(packageName)) {
            throw new IllegalArgumentException("Package name cannot be null or empty");
        }
        if (StringUtils.isBlank(version)) {
            throw new IllegalArgumentException("Version cannot be null or empty");
        }
        
        command.add(packageName + "@" + version);
        return this;
    }

    /**
     * Add path to a tarball file to publish
     */
    public NpmCommandBuilder tarball(Path tarballFile) {
        if (tarballFile == null) {
            throw new IllegalArgumentException("Tarball file cannot be null");
        }
        // Made absolute so the argument stays valid whatever working directory the npm process
        // starts in.
        command.add(tarballFile.toAbsolutePath().toString());
        return this;
    }

    /**
     * Add registry URL
     */
    public NpmCommandBuilder registry(String registryUrl) {
        if (StringUtils.isBlank(registryUrl)) {
            throw new IllegalArgumentException("Registry URL cannot be null or empty");
        }
        command.add("--registry");
        command.add(registryUrl);
        return this;
    }

    /**
     * Add any additional npm command options
     */
    public NpmCommandBuilder option(String option) {
        if (StringUtils.isBlank(option)) {
            throw new IllegalArgumentException("Option cannot be null or empty");
        }
        command.add(option);
        return this;
    }

    /**
     * Build the final command list
     */
    public List<String> build() {
        // A copy, so later calls on this builder do not change a list already handed out, and
        // callers cannot change the builder through it.
        return new ArrayList<>(command);
    }
}
