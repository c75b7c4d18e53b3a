/*
 * Looks up license text and license metadata for a dependency through a Black Duck license facade,
 * trying several version spellings until one gives usable data. Each public method forwards the
 * GAV and package manager to a private resolver and converts any exception into a logged, empty
 * result. The resolvers drop placeholder entries, meaning empty or unidentified text or metadata
 * whose name marks the license as missing. They stop at the first variant with anything left. When
 * that variant yields several licenses, the texts are joined under a header with separator
 * banners, and the metadata names and expiration values are merged with "|" into one record.
 */
package com.atlassian.plugin.maven.license.provider;

import com.atlassian.plugin.maven.license.GAV;
import com.atlassian.plugin.maven.license.blackduck.BlackDuckComponentFacade;
import com.atlassian.plugin.maven.license.blackduck.BlackDuckLicenseFacade;
import com.atlassian.plugin.maven.license.blackduck.BlackDuckServicesFactory;
import com.atlassian.plugin.maven.license.blackduck.VersionVariantProcessor;
import com.atlassian.plugin.maven.license.writer.LicenseCoordinates;
import com.synopsys.integration.exception.IntegrationException;

import java.util.Collection;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class BlackDuckLicenseProvider implements LicenseProvider {

    private static final Logger logger = LoggerFactory.getLogger(BlackDuckLicenseProvider.class);
    /**
     * Prepended only when two or more license texts are combined; a single text is returned
     * without it.
     */
    static final String MULTIPLE_LICENSES_HEADER = "=======================================================================\n" +
        "====== THIS FILE CONTAINS MULTIPLE LICENSES DIVIDED BY SEPARATOR ======\n" +
        "=======================================================================\n\n\n";
    /**
     * StringUtils.join places this between consecutive texts only, never before the first or after
     * the last. The four leading newlines space the banner away from the end of the previous text.
     */
    static final String LICENSE_SEPARATOR_FORMAT = "\n\n\n\n=======================================================================\n"
        + "===== THIS IS LICENSE SEPARATOR, NEW LICENSE TEXT STARTS AFTER IT =====\n"
        + "=======================================================================\n\n\n";

    private final BlackDuckLicenseFacade licenseFacade;
    private final VersionVariantProcessor versionVariantProcessor;

    /**
     * Builds a provider over a new services factory and component facade; the license facade
     * receives the factory's license service rather than the factory itself.
     */
    public static LicenseProvider create(final String serverUrl, final String apiToken) {
        final BlackDuckServicesFactory servicesFactory = new BlackDuckServicesFactory(serverUrl, apiToken);
        final BlackDuckComponentFacade blackDuckComponentFacade = new BlackDuckComponentFacade(servicesFactory);
        final BlackDuckLicenseFacade licenseFacade = new BlackDuckLicenseFacade(blackDuckComponentFacade, servicesFactory.getLicenseService());

        return new BlackDuckLicenseProvider(licenseFacade, new VersionVariantProcessor());
    }

    public BlackDuckLicenseProvider(final BlackDuckLicenseFacade licenseFacade, final VersionVariantProcessor versionVariantProcessor) {
        this.licenseFacade = licenseFacade;
        this.versionVariantProcessor = versionVariantProcessor;
    }

    @Override
    public Optional<String> getLicenseText(final LicenseCoordinates licenseCoordinates) {
        try {
            return resolveLicenseTextForComponent(licenseCoordinates.gav(), licenseCoordinates.packageManager());
        } catch (IntegrationException e) {
            logger.warn("Failed to retrieve license text from Black Duck for {}: {}", licenseCoordinates.gav(), e.getMessage());
            logger.debug("Black Duck integration error details", e);
            return Optional.empty();
        } catch (Exception e) {
            logger.error("Unexpected error retrieving license text from Black Duck for {}", licenseCoordinates.gav(), e);
            return Optional.empty();
        }
    }

    @Override
    public Optional<LicenseMetadata> getLicenseMetadata(final LicenseCoordinates licenseCoordinates) {
        try {
            // Metadata is resolved independently of the text, so the two lookups may succeed on
            // different version variants or one may fail while the other succeeds.
            return resolveLicenseMetadataForComponent(licenseCoordinates.gav(), licenseCoordinates.packageManager());
        } catch (IntegrationException e) {
            logger.warn("Failed to retrieve license metadata from Black Duck for {}: {}", licenseCoordinates.gav(), e.getMessage());
            logger.debug("Black Duck integration error details", e);
            return Optional.empty();
        } catch (Exception e) {
            logger.error("Unexpected error retrieving license metadata from Black Duck for {}", licenseCoordinates.gav(), e);
            return Optional.empty();
        }
    }

    /**
     * Resolves license text for a component in Black Duck, trying each version variant in turn
     * and returning the combined license texts of the first variant that has any.
     *
     * @param gav The Maven GAV coordinates (group:artifact:version)
     * @param packageManager The package manager of the component
     * @return Optional license text if found with any version variant
     * @throws IntegrationException if Black Duck API interaction fails
     */
    private Optional<String> resolveLicenseTextForComponent(final GAV gav, final String packageManager) throws IntegrationException {
        final String name = gav.getName();

        logger.debug("Searching Black Duck for artifact: {}", name);

        final Collection<String> versionVariants = versionVariantProcessor.createVersionVariants(gav.version());

        // The placeholder filter runs per variant. If version "1.0" returns only "The license has
        // not been identified.", nothing survives and the loop moves to the next variant instead
        // of returning that sentence.
        for (final String variant : versionVariants) {
            final Collection<String> licenseTexts = licenseFacade.resolveLicenseTexts(packageManager, name, variant);
            // Must skip versions without license texts
            final Collection<String> validLicenseTexts = licenseTexts.stream()
                .filter(this::isNotMissingLicenseText)
                .collect(Collectors.toList());

            if (!validLicenseTexts.isEmpty()) {
                logger.debug("Found {} license text(s) for {} using version variant {} in Black Duck", validLicenseTexts.size(), gav, variant);
                // All valid texts of this one variant are combined; texts from later variants are
                // never merged in.
                return Optional.ofNullable(combineLicenseTexts(validLicenseTexts));
            }
        }

        logger.debug("No license text found in Black Duck for: {} after trying variants: {}", gav, versionVariants);
        return Optional.empty();
    }

    private boolean isNotMissingLicenseText(final String licenseText) {
        return !isMissingLicenseText(licenseText);
    }

    /**
     * Only an empty string and this exact sentence count as missing; any other text, even
     * whitespace, passes the filter.
     */
    private boolean isMissingLicenseText(final String licenseText) {
        return licenseText.isEmpty() || "The license has not been identified.".equals(licenseText);
    }

    private Optional<LicenseMetadata> resolveLicenseMetadataForComponent(final GAV gav, final String packageManager)
            throws IntegrationException {
        final String name = gav.getName();

        logger.debug("Searching Black Duck for artifact license metadata: {}", name);

        final Collection<String> versionVariants = versionVariantProcessor.createVersionVariants(gav.version());

        // Mirrors the text loop. Metadata entries with placeholder names are dropped, and the
        // first variant with at least one real license supplies the result.
        for (final String variant : versionVariants) {
            final Collection<LicenseMetadata> metadata = licenseFacade.resolveLicenseMetadata(packageManager, name, variant);
            // Must skip versions without license data
            final Collection<LicenseMetadata> validMetadata = metadata.stream()
                    .filter(this::isNotMissingLicense)
                    .collect(Collectors.toList());
            if (!validMetadata.isEmpty()) {
                logger.debug("Found license metadata for {} using version variant: {} (original: {})",
                        gav, variant, gav.version());
                return Optional.of(combineLicenseMetadata(validMetadata));
            }
        }

        logger.debug("No license metadata found in Black Duck for: {} after trying variants: {}", gav, versionVariants);
        return Optional.empty();
    }

    private boolean isNotMissingLicense(final LicenseMetadata metadata) {
        return !isMissingLicense(metadata);
    }

    /**
     * This is an exact, case-sensitive match against five placeholder names. A license with any
     * other name, including a null name, counts as present.
     */
    private boolean isMissingLicense(final LicenseMetadata metadata) {
        return Stream.of("No License", "Unknown License", "Mapping Pending", "License Not Found", "Unspecified")
            .anyMatch(name -> name.equals(metadata.getName()));
    }

    private static String combineLicenseTexts(Collection<String> licenseTexts) {
        return licenseTexts.size() == 1 ? concatenateSingleLicense(licenseTexts)
                : concatenateMultipleLicenses(licenseTexts);
    }

    private static String concatenateSingleLicense(Collection<String> licenseTexts) {
        return licenseTexts.iterator().next();
    }

    private static String concatenateMultipleLicenses(Collection<String> licenseTexts) {
        return MULTIPLE_LICENSES_HEADER + StringUtils.join(licenseTexts, LICENSE_SEPARATOR_FORMAT);
    }

    /**
     * One record is returned unchanged; two or more are merged into a new record.
     */
    private static LicenseMetadata combineLicenseMetadata(Collection<LicenseMetadata> metadata) {
        return metadata.size() == 1 ? concatenateSingleLicenseMetadata(metadata)
                : concatenateMultipleLicensesMetadata(metadata);
    }

    private static LicenseMetadata concatenateSingleLicenseMetadata(Collection<LicenseMetadata> metadata) {
        return metadata.iterator().next();
    }

    /**
     * Names keep the collection's order. For example, licenses named "A" and "B" become "A|B".
     */
    private static LicenseMetadata concatenateMultipleLicensesMetadata(Collection<LicenseMetadata> metadata) {
        final String mergedNames = metadata.stream()
                .map(LicenseMetadata::getName)
                .collect(Collectors.joining("|"));

        // Only include expiration date if at least one license has one
        final boolean anyExpirationDatesExist = metadata.stream()
                .map(m -> m.getExpirationDate().orElse(""))
                .anyMatch(s -> !s.isEmpty());

        // Slots line up with the names: a license without an expiration adds an empty slot. With
        // "A" having no expiration and "B" having "E", the result is "|E".
        final String mergedExpirationDates = anyExpirationDatesExist
                ? metadata.stream()
                        .map(m -> m.getExpirationDate().orElse(""))
                        .collect(Collectors.joining("|"))
                : "";

        // When no license has an expiration, the record carries null rather than an empty string.
        final String expirationDate = mergedExpirationDates.isEmpty() ? null : mergedExpirationDates;
        return new LicenseMetadata(mergedNames, expirationDate);
    }
}
