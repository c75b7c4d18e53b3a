package com.atlassian.plugin.maven.license;

import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.plugins.annotations.ResolutionScope;

/**
 * Downloads, and deploys, the sources of the artifacts whose licence requires them, then writes and
 * deploys the list of them; runs once for the whole reactor, and only when named on the command line.
 */
@Mojo(name = "open-source", aggregator = true, requiresDependencyResolution = ResolutionScope.TEST, requiresProject = true, requiresDirectInvocation = true)
public class LicenseOpenSourceMojo extends AbstractLicenseMojo {
    /**
     * Whether to deploy the downloaded sources to repositoryUrl (or the npm publish registry)
     */
    @Parameter(property = "license.deploySources", defaultValue = "true")
    public boolean deploySources;

    /**
     * Whether sources that can't be downloaded or deployed fail the build
     */
    @Parameter(property = "license.failOnMissingSources", defaultValue = "true")
    public boolean failOnMissingSources;

    @Override
    public void execute() throws MojoFailureException {
        if (skip) {
            getLog().info("Skipping license:open-source execution (license.skip=true)");
            return;
        }

        try {
            getHandler().openSource(deploySources, failOnMissingSources);
        } catch (MojoFailureException mfe) {
            throw mfe;
        } catch (Exception ex) {
            throw new MojoFailureException("Exception while running license:open-source", ex);
        } finally {
            cleanupTruezip();
        }
    }
}
