package com.atlassian.plugin.maven.license.notice;

import com.atlassian.plugin.maven.license.ArtifactWrapper;
import com.atlassian.plugin.maven.license.CompositeLicenseOps;
import com.atlassian.plugin.maven.license.Copyright;
import com.atlassian.plugin.maven.license.GAV;
import com.atlassian.plugin.maven.license.License;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Generates NoticeModel from license data, performing all grouping and aggregation logic.
 * This separates data collection from formatting, allowing for better testability and maintainability.
 */
public class NoticeContentGenerator {
    static final String DISJUNCTIVE_LICENSE_NAME_SEPARATOR_SPDX = " OR ";
    /**
     * String.split takes a regex, so the pipe is escaped. An unescaped "|" matches the empty
     * string and would split the name between every character.
     */
    static final String DISJUNCTIVE_LICENSE_NAME_SEPARATOR_CACHE = "\\|";

    /**
     * Generate a NoticeModel from the given list of licenses.
     *
     * @param artifacts List of composite license operations
     * @return NoticeModel containing structured data
     */
    public NoticeModel generate(List<CompositeLicenseOps> artifacts) {
        // Both lists come independently from the same input. Artifacts whose normalized license
        // name is empty are dropped from each.
        List<ArtifactInfo> artifactInfos = collectArtifactInfo(artifacts);
        List<LicenseInfo> licenseInfos = collectLicenseInfo(artifacts);

        return buildNoticeModel(artifactInfos, licenseInfos);
    }

    /**
     * Builds the final NoticeModel from collected artifact and license information.
     *
     * @param artifacts The collected artifact information
     * @param licenses The collected license information
     * @return A new NoticeModel instance
     */
    private NoticeModel buildNoticeModel(List<ArtifactInfo> artifacts, List<LicenseInfo> licenses) {
        return new NoticeModel(artifacts, licenses);
    }

    /**
     * Collects information about all artifacts for the COMPONENTS section.
     * Filters out artifacts with empty license names.
     *
     * @param artifacts List of composite license operations
     * @return List of artifact information
     */
    private List<ArtifactInfo> collectArtifactInfo(List<CompositeLicenseOps> artifacts) {
        // Input order is kept. fetchNormalizedLicenseName never returns null, so the filter in
        // effect drops only empty names.
        return artifacts.stream()
                .map(ops -> new ArtifactInfo(
                        GAV.GAVStringFormatter.formatForDisplay(ops.artifact().gav()),
                        fetchNormalizedLicenseName(ops),
                        fetchCopyrights(ops)))
                .filter(info -> info.licenseName() != null && !info.licenseName().isEmpty())
                .collect(Collectors.toList());
    }

    /**
     * Collects information about all unique licenses for the LICENSES section.
     * Groups identical licenses by their content hash, then builds LicenseInfo objects.
     *
     * @param artifacts List of composite license operations
     * @return Sorted list of license information
     */
    private List<LicenseInfo> collectLicenseInfo(List<CompositeLicenseOps> artifacts) {
        Collection<List<CompositeLicenseOps>> aggregatedByLicense = groupByLicense(artifacts);
        return mapToLicenseInfos(aggregatedByLicense);
    }

    /**
     * Groups artifacts by their resolved license.
     * Artifacts with identical license text are grouped by the hash of "licenseName\nlicenseText".
     * Artifacts without a license name are left out.
     *
     * @param artifacts Collection of composite license operations
     * @return Collection of lists, where each list contains artifacts that share the same license
     */
    private static Collection<List<CompositeLicenseOps>> groupByLicense(List<CompositeLicenseOps> artifacts) {
        // The key covers name and text, so one name with two different texts gives two groups.
        // groupingBy never yields an empty list. Groups come back in hash-map order, which is why
        // mapToLicenseInfos sorts them.
        return artifacts.stream()
                .map(compositeLicenseOps -> Pair.of(fetchNormalizedLicenseName(compositeLicenseOps), compositeLicenseOps))
                .filter(pair -> !pair.getKey().isEmpty())
                .collect(Collectors.groupingBy(
                        pair -> licenseHash(pair.getValue()),
                        Collectors.mapping(Pair::getValue, Collectors.toList())))
                .values();
    }

    /**
     * Maps grouped licenses to LicenseInfo objects and sorts them by name.
     *
     * @param aggregatedByLicense Collection of artifact groups (each group shares the same license)
     * @return Sorted list of LicenseInfo objects
     */
    private static List<LicenseInfo> mapToLicenseInfos(Collection<List<CompositeLicenseOps>> aggregatedByLicense) {
        // The comparison is case-sensitive. The sort is stable, so groups with equal names keep
        // the hash-map order.
        return aggregatedByLicense.stream()
                .map(NoticeContentGenerator::buildLicenseInfo)
                .sorted((licenseInfo1, licenseInfo2) -> Strings.CS.compare(licenseInfo1.name(), licenseInfo2.name()))
                .collect(Collectors.toList());
    }

    /**
     * Computes a hash key for deduplication of licenses.
     *
     * @param compositeLicenseOps The artifact's license operations
     * @return A unique identifier for this license
     */
    private static String licenseHash(CompositeLicenseOps compositeLicenseOps) {
        String licenseName = fetchNormalizedLicenseName(compositeLicenseOps);
        String licenseText = fetchLicenseText(compositeLicenseOps);

        // normalizeSpace trims and collapses whitespace runs, the joining newline included. For
        // example, "MIT\nPermission  is" and "MIT Permission is" give the same key, so texts
        // differing only in wrapping merge.
        return DigestUtils.sha256Hex(StringUtils.normalizeSpace(licenseName + "\n" + licenseText));
    }

    /**
     * Fetches the license name from a {@link CompositeLicenseOps} and normalizes it into the standard SPDX format form.
     *
     * @param compositeLicenseOps The artifact's license operations
     * @return The standard SPDX format license name
     */
    private static String fetchNormalizedLicenseName(CompositeLicenseOps compositeLicenseOps) {
        // Example: "MIT | Apache-2.0" splits into "MIT " and " Apache-2.0", which are trimmed,
        // sorted and joined as "Apache-2.0 OR MIT". The order of the alternatives therefore does
        // not matter. With no license, "" splits to one empty element and the result is "".
        return Arrays.stream(compositeLicenseOps
                        .license()
                        .map(License::name)
                        .orElse("")
                        .split(DISJUNCTIVE_LICENSE_NAME_SEPARATOR_CACHE))
                .map(String::trim)
                .sorted()
                .collect(Collectors.joining(DISJUNCTIVE_LICENSE_NAME_SEPARATOR_SPDX));
    }

    /**
     * Builds a LicenseInfo from a group of artifacts sharing the same license.
     *
     * @param artifacts List of artifacts that all use the same license
     * @return LicenseInfo containing the license name, text, and list of GAVs
     * @throws IllegalStateException if artifacts list is empty
     */
    private static LicenseInfo buildLicenseInfo(List<CompositeLicenseOps> artifacts) {
        // Groups from groupByLicense are never empty, so this guards only direct misuse.
        if (artifacts.isEmpty()) {
            throw new IllegalStateException("List of artifacts grouped by their license is empty");
        }

        // All artifacts in the list share the same license, so we can use the first one
        CompositeLicenseOps compositeLicenseOps = artifacts.get(0);
        // Every member shares this name because the name is part of the grouping key.
        String licenseName = fetchNormalizedLicenseName(compositeLicenseOps);

        return new LicenseInfo(licenseName, fetchLicenseText(artifacts), toGavList(artifacts));
    }

    /**
     * Fetches the license text from the first artifact in a group.
     *
     * @param artifacts List of artifacts sharing the same license
     * @return The license text, or empty string if not available
     */
    private static String fetchLicenseText(List<CompositeLicenseOps> artifacts) {
        // All artifacts in the list share the same license, so we can use the first one
        return fetchLicenseText(artifacts.get(0));
    }

    /**
     * Fetches the license text from a single artifact.
     *
     * @param compositeLicenseOps The artifact's license operations
     * @return The license text, or empty string if not available
     */
    private static String fetchLicenseText(CompositeLicenseOps compositeLicenseOps) {
        return compositeLicenseOps.text().orElse("");
    }

    /**
     * Converts a list of artifacts to a list of GAV strings.
     * This is used to track which components reference a particular license.
     * GAV is formatted for display.
     *
     * @param artifacts List of artifacts
     * @return List of GAV strings
     */
    private static List<String> toGavList(List<CompositeLicenseOps> artifacts) {
        // Component order follows input order within the group.
        return artifacts.stream()
                .map(CompositeLicenseOps::artifact)
                .map(ArtifactWrapper::gav)
                .map(GAV.GAVStringFormatter::formatForDisplay)
                .collect(Collectors.toList());
    }

    /**
     * Fetches all copyright statements for an artifact.
     * Returns a list of all copyright texts, or empty list if none available.
     *
     * @param ops The artifact's license/copyright operations
     * @return List of copyright statements
     */
    private static List<String> fetchCopyrights(CompositeLicenseOps ops) {
        return ops.copyrights()
                .filter(copyright -> !copyright.isEmpty())
                .map(Copyright::getText)
                .map(copyrightsText -> Arrays.asList(copyrightsText.split("\n")))
                .orElse(Collections.emptyList());
    }
}
