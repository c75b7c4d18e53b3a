package com.atlassian.plugin.maven.license;

import java.io.File;

import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.plugins.annotations.ResolutionScope;

/**
 * Writes each artifact's licence text into a directory, one file per artifact; runs once for the
 * whole reactor, and only when named on the command line.
 */
@Mojo(name = "download", aggregator = true, requiresDependencyResolution = ResolutionScope.TEST, requiresProject = true, requiresDirectInvocation = true)
public class LicenseDownloadMojo extends AbstractLicenseMojo {
    /**
     * The directory the licence texts are written to
     */
    @Parameter(property = "license.downloadDirectory", defaultValue = "${project.build.directory}/licenses")
    public File downloadDirectory;

    @Override
    public void execute() throws MojoFailureException {
        if (skip) {
            getLog().info("Skipping license:download execution (license.skip=true)");
            return;
        }

        try {
            getHandler().download(downloadDirectory);
        } catch (MojoFailureException mfe) {
            throw mfe;
        } catch (Exception ex) {
            throw new MojoFailureException("Exception while running license:download", ex);
        } finally {
            cleanupTruezip();
        }
    }
}
