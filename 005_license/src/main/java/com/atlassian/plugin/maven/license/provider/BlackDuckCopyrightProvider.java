package com.atlassian.plugin.maven.license.provider;

import com.atlassian.plugin.maven.license.GAV;
import com.atlassian.plugin.maven.license.blackduck.BlackDuckComponentFacade;
import com.atlassian.plugin.maven.license.blackduck.BlackDuckCopyrightFacade;
import com.atlassian.plugin.maven.license.blackduck.BlackDuckServicesFactory;
import com.atlassian.plugin.maven.license.blackduck.VersionVariantProcessor;
import com.atlassian.plugin.maven.license.writer.LicenseCoordinates;
import com.synopsys.integration.exception.IntegrationException;

import java.util.Collection;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class BlackDuckCopyrightProvider implements CopyrightProvider {

    private static final Logger logger = LoggerFactory.getLogger(BlackDuckCopyrightProvider.class);

    private final BlackDuckCopyrightFacade copyrightFacade;
    private final VersionVariantProcessor versionVariantProcessor;

    public static CopyrightProvider create(final String serverUrl, final String apiToken) {
        final BlackDuckServicesFactory servicesFactory = new BlackDuckServicesFactory(serverUrl, apiToken);
        final BlackDuckComponentFacade componentFacade = new BlackDuckComponentFacade(servicesFactory);
        final BlackDuckCopyrightFacade copyrightFacade = new BlackDuckCopyrightFacade(componentFacade, servicesFactory);

        return new BlackDuckCopyrightProvider(copyrightFacade, new VersionVariantProcessor());
    }

    public BlackDuckCopyrightProvider(
            final BlackDuckCopyrightFacade copyrightFacade, 
            final VersionVariantProcessor versionVariantProcessor) {
        this.copyrightFacade = copyrightFacade;
        this.versionVariantProcessor = versionVariantProcessor;
    }

    @Override
    public Optional<String> getCopyrights(final LicenseCoordinates licenseCoordinates) {
        // Failures never reach the caller. An IntegrationException is logged as a warning with
        // only its message, and its full trace goes to debug level. Any other exception is logged
        // as an error with its trace. Both cases return an empty Optional, the same result as "not
        // found".
        try {
            return resolveCopyrightsForComponent(licenseCoordinates.gav(), licenseCoordinates.packageManager());
        } catch (IntegrationException e) {
            logger.warn("Failed to retrieve copyrights from Black Duck for {}: {}", licenseCoordinates.gav(), e.getMessage());
            logger.debug("Black Duck integration error details", e);
            return Optional.empty();
        } catch (Exception e) {
            logger.error("Unexpected error retrieving copyrights from Black Duck for {}", licenseCoordinates.gav(), e);
            return Optional.empty();
        }
    }

    /**
     * Resolves copyrights for a component in Black Duck, trying each version variant in turn
     * and returning the first copyrights found.
     *
     * @param gav The Maven GAV coordinates (group:artifact:version)
     * @param packageManager The package manager of the component
     * @return Optional copyrights if found with any version variant
     * @throws IntegrationException if Black Duck API interaction fails
     */
    private Optional<String> resolveCopyrightsForComponent(final GAV gav, final String packageManager) throws IntegrationException {
        final String name = gav.getName();

        logger.debug("Searching Black Duck for artifact copyrights: {}", name);

        // Variants are tried in the order the processor returns them, and the first present result
        // wins. If a facade call throws, the exception leaves the loop at once, so later variants
        // are not tried and getCopyrights returns empty.
        final Collection<String> versionVariants = versionVariantProcessor.createVersionVariants(gav.version());
        for (final String version : versionVariants) {
            final Optional<String> copyrights = copyrightFacade.resolveCopyrights(packageManager, name, version);
            if (copyrights.isPresent()) {
                logger.debug("Found copyrights for {} using version variant: {} (original: {})", 
                    gav, version, gav.version());
                return copyrights;
            }
        }

        logger.debug("No copyrights found in Black Duck for: {} after trying variants: {}", gav, versionVariants);
        return Optional.empty();
    }
}
