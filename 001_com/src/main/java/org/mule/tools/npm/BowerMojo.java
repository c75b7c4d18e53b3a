package org.mule.tools.npm;

import com.atlassian.plugin.maven.bower.Bower;

import java.io.File;

import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;

public class BowerMojo extends AbstractMojo {
  /**
   * Directory to unpack file to
   */
  private File outputDirectory;

  /**
   * Bower configuration to use
   */
  private File inputFile;

  /**
   * Which bower registry to use to fetch packages
   */
  private String registryUrl;

  /**
   * The folders in the input file that should be excluded from the output directory
   */
  private String[] excludes = new String[0];

  public void execute() throws MojoExecutionException {
    // A new Bower is built on every run from the current fields; excludes defaults to an empty
    // array when none are configured.
    final Bower npmBower = new Bower(outputDirectory, inputFile, registryUrl, excludes, getLog());
    npmBower.execute();
  }
}
