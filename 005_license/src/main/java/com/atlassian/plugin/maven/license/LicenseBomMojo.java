package com.atlassian.plugin.maven.license;

import java.io.File;

import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.plugins.annotations.ResolutionScope;

/**
 * Writes the CSV bill of materials and attaches it to the project; runs once for the whole reactor,
 * and only when named on the command line.
 */
@Mojo(name = "bom", aggregator = true, requiresDependencyResolution = ResolutionScope.TEST, requiresProject = true, requiresDirectInvocation = true)
public class LicenseBomMojo extends AbstractLicenseMojo {
    /**
     * The CSV file to write
     */
    @Parameter(property = "license.bomFile", defaultValue = "${project.build.directory}/bom.csv")
    public File bomFile;

    /**
     * Whether to deploy the bill of materials to repositoryUrl under the release version
     */
    @Parameter(property = "license.deployBom", defaultValue = "false")
    public boolean deployBom;

    /**
     * Whether a failed deploy fails the build
     */
    @Parameter(property = "license.failOnMissingSources", defaultValue = "true")
    public boolean failOnMissingSources;

    @Override
    public void execute() throws MojoFailureException {
        if (skip) {
            getLog().info("Skipping license:bom execution (license.skip=true)");
            return;
        }

        try {
            getHandler().bom(bomFile, deployBom, failOnMissingSources);
        } catch (MojoFailureException mfe) {
            throw mfe;
        } catch (Exception ex) {
            throw new MojoFailureException("Exception while running license:bom", ex);
        } finally {
            cleanupTruezip();
        }
    }
}
