package com.atlassian.plugin.maven.bower;

import java.io.File;

import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugins.annotations.Parameter;

/**
 * Holds the parameters the bower goals share and builds their Bower helper.
 */
public abstract class AbstractBowerMojo extends AbstractMojo {
    /**
     * Directory to unpack file to
     */
    @Parameter(property = "bower.outputDirectory", defaultValue = "${basedir}/bower_components")
    private File outputDirectory;

    /**
     * Bower configuration to use, or the directory holding it
     */
    @Parameter(property = "bower.inputFile", defaultValue = "${basedir}")
    private File inputFile;

    /**
     * Which bower registry to use to fetch packages
     */
    @Parameter(property = "bower.registryUrl")
    private String registryUrl;

    /**
     * A git repository holding the registry.json to use instead of registryUrl
     */
    @Parameter(property = "bower.registryCloneUrl")
    private String registryCloneUrl;

    /**
     * The folders in the input file that should be excluded from the output directory
     */
    @Parameter(property = "bower.excludes")
    private String[] excludes = new String[0];

    protected Bower getBower() {
        return new Bower(outputDirectory, inputFile, registryUrl, registryCloneUrl, excludes, getLog());
    }
}
