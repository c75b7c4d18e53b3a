package com.atlassian.plugin.maven.license;

import java.io.File;

import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.plugins.annotations.ResolutionScope;

/**
 * Writes the NOTICE file: the components with their licence and copyrights, then each licence text
 * once; runs once for the whole reactor, and only when named on the command line.
 */
@Mojo(name = "notice", aggregator = true, requiresDependencyResolution = ResolutionScope.TEST, requiresProject = true, requiresDirectInvocation = true)
public class LicenseNoticeMojo extends AbstractLicenseMojo {
    /**
     * The NOTICE file to write
     */
    @Parameter(property = "license.noticeFile", defaultValue = "${project.build.directory}/NOTICE")
    public File noticeFile;

    @Override
    public void execute() throws MojoFailureException {
        if (skip) {
            getLog().info("Skipping license:notice execution (license.skip=true)");
            return;
        }

        try {
            getHandler().notice(noticeFile);
        } catch (MojoFailureException mfe) {
            throw mfe;
        } catch (Exception ex) {
            throw new MojoFailureException("Exception while running license:notice", ex);
        } finally {
            cleanupTruezip();
        }
    }
}
