package com.atlassian.plugin.maven.license;

import java.io.File;

import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.plugins.annotations.ResolutionScope;

/**
 * Runs once for the whole reactor, and only when named on the command line, since
 * requiresDirectInvocation keeps it out of lifecycle bindings.
 */
@Mojo(name = "seed", aggregator = true, requiresDependencyResolution = ResolutionScope.TEST, requiresProject = true, requiresDirectInvocation = true)
public class LicenseSeedMojo extends AbstractLicenseMojo {
    /**
     * A file to store all artifacts with missing licenses or sources
     */
    @Parameter(property = "license.missingFile")
    public String missingFile;

    /**
     * A directory from where the manual licenses will be loaded automatically
     */
    @Parameter(property = "license.licensesDirectory")
    public File licensesDirectory;

    /**
     * Whether to force seed missing license information
     */
    @Parameter(property = "license.forceSeed", defaultValue = "true")
    public boolean forceSeed;

    @Override
    public void execute() throws MojoFailureException {
        // Returns before the try block, so cleanupTruezip does not run for a skipped execution.
        if (skip) {
            getLog().info("Skipping license:seed execution (license.skip=true)");
            return;
        }

        try {
            getHandler().seed(missingFile, nonMavenDependenciesFile, licensesDirectory, forceSeed);
        } catch (MojoFailureException mfe) {
            throw mfe;
        } catch (Exception ex) {
            throw new MojoFailureException("Exception while running license:seed", ex);
        } finally {
            cleanupTruezip();
        }
    }
}
