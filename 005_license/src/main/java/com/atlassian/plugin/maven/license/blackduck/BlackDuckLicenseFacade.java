/*
 * Resolves the licenses BlackDuck records for a package, either as full license texts or as name
 * and expiration metadata. Both public methods share one lookup. The component facade finds the
 * component version, each license entry on it is expanded into a full LicenseView through the
 * LicenseService, and the resulting list is cached per package manager, name and version string.
 * Views are sorted by license name, with null names first, before being turned into texts or
 * metadata. Only the LicenseView lists are cached; license texts are requested again on every
 * call.
 */
package com.atlassian.plugin.maven.license.blackduck;

import com.atlassian.plugin.maven.license.provider.LicenseMetadata;
import com.synopsys.integration.blackduck.api.generated.view.ComponentVersionLicenseLicensesView;
import com.synopsys.integration.blackduck.api.generated.view.ComponentVersionLicenseView;
import com.synopsys.integration.blackduck.api.generated.view.ComponentVersionView;
import com.synopsys.integration.blackduck.api.generated.view.LicenseView;
import com.synopsys.integration.blackduck.service.dataservice.LicenseService;
import com.synopsys.integration.exception.IntegrationException;

import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Facade for BlackDuck license detection functionality. Handles querying the BD knowledge base for licenses associated with
 * components provided by given artifacts.
 */
public class BlackDuckLicenseFacade {

    private static final Logger logger = LoggerFactory.getLogger(BlackDuckLicenseFacade.class);

    private final BlackDuckComponentFacade blackDuckComponentFacade;
    private final LicenseService licenseService;
    /**
     * Keyed by the colon-joined coordinates. An empty list is cached as well, so a package with no
     * licenses, or one not found, is not looked up again.
     */
    private final Map<String, Collection<LicenseView>> licenseViewCache;

    public BlackDuckLicenseFacade(BlackDuckComponentFacade blackDuckComponentFacade, LicenseService licenseService) {
        this.blackDuckComponentFacade = blackDuckComponentFacade;
        this.licenseService = licenseService;
        this.licenseViewCache = new HashMap<>();
    }

    public Collection<String> resolveLicenseTexts(String packageManager, String artifactName, String artifactVersion)
            throws IntegrationException {
        final Collection<LicenseView> licenseViews = getCachedOrFetchLicenseViews(packageManager, artifactName, artifactVersion);
        return extractLicenseTexts(licenseViews);
    }

    public Collection<LicenseMetadata> resolveLicenseMetadata(String packageManager, String artifactName, String artifactVersion)
            throws IntegrationException {
        final Collection<LicenseView> licenseViews = getCachedOrFetchLicenseViews(packageManager, artifactName, artifactVersion);
        return extractLicenseMetadata(licenseViews);
    }

    private Collection<LicenseView> getCachedOrFetchLicenseViews(String packageManager, String artifactName,
                                                                 String artifactVersion) throws IntegrationException {
        // The key uses the raw strings, so npm and npmjs give two entries even though
        // ExternalIdFactory maps both to the same forge.
        String cacheKey = buildCacheKey(packageManager, artifactName, artifactVersion);

        if (licenseViewCache.containsKey(cacheKey)) {
            logger.debug("Returning cached license views for: {}:{}:{}", packageManager, artifactName, artifactVersion);
            return licenseViewCache.get(cacheKey);
        }

        // If the fetch throws, nothing is cached and a later call tries again.
        Collection<LicenseView> licenseViews = fetchLicenseViews(packageManager, artifactName, artifactVersion);
        licenseViewCache.put(cacheKey, licenseViews);
        logger.debug("Cached {} license view(s) for: {}:{}:{}", licenseViews.size(), packageManager, artifactName, artifactVersion);
        return licenseViews;
    }

    private Collection<LicenseView> fetchLicenseViews(String packageManager, String artifactName, String artifactVersion)
            throws IntegrationException {
        final Optional<ComponentVersionView> artifact =
                blackDuckComponentFacade.findArtifact(packageManager, artifactName, artifactVersion);
        if (artifact.isEmpty()) {
            // Not found in BlackDuck gives an empty list, which callers see the same as a package
            // with no licenses.
            return Collections.emptyList();
        }

        final ComponentVersionLicenseView licenseView = artifact.get().getLicense();
        // Guards against both a missing license block and a license block without a license list.
        if (licenseView == null || licenseView.getLicenses() == null) {
            logger.debug("License view doesn't contain license information");
            return Collections.emptyList();
        }

        Collection<LicenseView> licenseViews = new ArrayList<>();
        for (ComponentVersionLicenseLicensesView licenseLicensesView : licenseView.getLicenses()) {
            String licenseDisplay = licenseLicensesView.getLicenseDisplay();
            // One request per license entry. Entries whose full view comes back null are logged
            // and left out rather than failing the whole lookup.
            final LicenseView fullLicenseView = licenseService.getLicenseView(licenseLicensesView);
            if (fullLicenseView == null) {
                logger.debug("Unable to retrieve full license view for {} for provided artifact", licenseDisplay);
            } else {
                licenseViews.add(fullLicenseView);
            }
        }

        return licenseViews;
    }

    private String buildCacheKey(String packageManager, String artifactName, String artifactVersion) {
        // For example maven, org.example:lib and 1.0 give maven:org.example:lib:1.0.
        return packageManager + ":" + artifactName + ":" + artifactVersion;
    }

    private Collection<LicenseMetadata> extractLicenseMetadata(Collection<LicenseView> licenseViews) {
        // Sorting by name, with nulls first, makes the output order independent of the order
        // BlackDuck returns licenses in. The expiration date becomes a string or stays null.
        return licenseViews.stream()
                .sorted(Comparator.comparing(LicenseView::getName, Comparator.nullsFirst(Comparator.naturalOrder())))
                .map(l -> new LicenseMetadata(l.getName(), convertToString(l.getExpirationDate())))
                .collect(Collectors.toList());
    }

    /**
     * The date is read in UTC and printed as year-month-day with the time dropped, so the JVM's
     * own time zone does not change the result.
     */
    private String convertToString(Date expirationDate) {
        if (expirationDate == null) return null;
        return expirationDate.toInstant()
                .atZone(ZoneId.of("UTC"))
                .toLocalDate()
                .format(DateTimeFormatter.ISO_LOCAL_DATE);
    }

    private Collection<String> extractLicenseTexts(Collection<LicenseView> licenseViews) throws IntegrationException {
        Collection<String> licenseTexts = new ArrayList<>();
        List<LicenseView> sortedLicenseViews =
                licenseViews.stream().sorted(Comparator.comparing(LicenseView::getName, Comparator.nullsFirst(Comparator.naturalOrder())))
                        .toList();
        for (LicenseView licenseView : sortedLicenseViews) {
            // Texts are not cached, so each license costs a request on every call. A null text
            // skips that license, so the result can be shorter than the license list.
            String licenseText = licenseService.getLicenseText(licenseView);
            if (licenseText == null) {
                logger.debug("No license text returned for {} for provided artifact", licenseView.getName());
                continue;
            }
            licenseTexts.add(licenseText);
        }
        return licenseTexts;
    }
}
