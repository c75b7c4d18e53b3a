package org.mule.tools.npm;

import com.atlassian.plugin.maven.bower.Bower;

import java.io.File;

import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;

@Mojo(name = "bower", requiresProject = false)
public class BowerMojo extends AbstractMojo {
  /**
   * Directory to unpack file to
   */
  @Parameter(property = "bower.outputDirectory", defaultValue = "${basedir}/bower_components")
  private File outputDirectory;

  /**
   * Bower configuration to use
   */
  @Parameter(property = "bower.inputFile", defaultValue = "${basedir}")
  private File inputFile;

  /**
   * Which bower registry to use to fetch packages
   */
  @Parameter(property = "bower.registryUrl", required = true)
  private String registryUrl;

  /**
   * The folders in the input file that should be excluded from the output directory
   */
  @Parameter(property = "bower.excludes")
  private String[] excludes = new String[0];

  public void execute() throws MojoExecutionException {
    // A new Bower is built on every run from the current fields; excludes defaults to an empty
    // array when none are configured.
    new Bower(outputDirectory, inputFile, registryUrl, null, excludes, getLog()).fetchModules();
  }
}
