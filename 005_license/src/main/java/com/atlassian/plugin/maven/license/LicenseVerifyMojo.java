package com.atlassian.plugin.maven.license;

import com.atlassian.plugin.maven.license.goal.VerifyGoal;

import java.io.File;

import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.plugins.annotations.ResolutionScope;

/**
 * Checks the licenses used by all dependent artifacts to ensure that they are in the allowed set, and that all licensing data
 * has been manually reviewed and approved.
 */
@Mojo(
        name = "verify",
        aggregator = true,
        requiresDependencyResolution = ResolutionScope.TEST,
        requiresProject = true,
        requiresDirectInvocation = true
)
public class LicenseVerifyMojo extends AbstractLicenseMojo
{

    /**
     * Only use to skip verification of the source jar dependencies.
     */
    @Parameter(property = "license.verifySources", defaultValue = "true")
    public boolean verifySources;

    /**
     * The directory of the license reports.
     */
    @Parameter(property = "license.reportDirectory", defaultValue = "${project.build.directory}/license-reports")
    public File reportDirectory;

    /**
     * Report a build failure if the black duck fallback service consumes more than this limit for a single build.
     */
    @Parameter(property = "license.blackDuckFallbackRateLimit", defaultValue = "0.03")
    private double licenseProviderFallbackRateLimit;

    /**
     * Set a build warning if the black duck fallback rate exceeds this amount
     */
    @Parameter(property = "license.blackDuckFallbackWarningRate", defaultValue = "0.01")
    private double licenseProviderFallbackWarningRate;

    /**
     * Runs once for the whole reactor because the goal is an aggregator. requiresDirectInvocation
     * means it only runs when named on the command line, never from a lifecycle binding.
     */
    @Override
    public void execute() throws MojoFailureException
    {
        // With skip set, nothing is verified and cleanupTruezip is never reached, because the try
        // block is not entered.
        if (skip) {
            getLog().info("Skipping license:verify execution (license.skip=true)");
            return;
        }
        try {
            getHandler().verify(new VerifyGoal.Args(
                    verifySources,
                    licenseRepositoryUrl,
                    reportDirectory,
                    licenseProviderFallbackRateLimit,
                    licenseProviderFallbackWarningRate));
        } catch (MojoFailureException mfe) {
            // Rethrown unchanged so the failure from verify keeps its own message instead of being
            // wrapped a second time.
            throw mfe;
        } catch (Exception ex) {
            // Any other exception becomes a MojoFailureException, the only checked type execute
            // declares.
            throw new MojoFailureException("Exception while running license:verify", ex);
        } finally {
            // Runs after both a successful and a failed verification.
            cleanupTruezip();
        }
    }
}
