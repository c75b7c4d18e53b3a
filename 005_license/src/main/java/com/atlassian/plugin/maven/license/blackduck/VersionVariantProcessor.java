/*
 * Expands one version string into the versions worth looking up: the original first, then up to
 * three prefixes. Each prefix is cut at "-atlassian", at "-forked" or at ".v" plus 14 digits. Each
 * cut is taken from the original string on its own and added only when its marker occurs and the
 * prefix is non-empty, so the result holds one to four entries and is not deduplicated.
 */
package com.atlassian.plugin.maven.license.blackduck;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.regex.Pattern;

/**
 * Responsible for dealing with version variants that don't match exactly the expected version.
 *
 * Applied variants:
 * - original object is left on the list
 * - "-atlassian-*" is stripped from version
 * - "-forked-*" is stripped from version
 * - ".vYYYYMMDDHHMMSS" is stripped from version
 */
public class VersionVariantProcessor {

    /**
     * Each marker has a pair of patterns: the match pattern must cover the whole version for the
     * cut to apply, and the split pattern marks where the kept prefix ends.
     */
    private static final Pattern ATLASSIAN_SUFFIX_MATCH_PATTERN = Pattern.compile(".*-atlassian.*");
    private static final Pattern ATLASSIAN_SUFFIX_SPLIT_PATTERN = Pattern.compile("-atlassian");

    private static final Pattern FORKED_SUFFIX_MATCH_PATTERN = Pattern.compile(".*-forked.*");
    private static final Pattern FORKED_SUFFIX_SPLIT_PATTERN = Pattern.compile("-forked");

    /**
     * Exactly 14 digits must follow ".v": "2.0.v11112222333344" gives "2.0", while "1.0.v123"
     * yields no variant.
     */
    private static final Pattern TIMESTAMP_MATCH_PATTERN = Pattern.compile(".*\\.v[0-9]{14}.*");
    private static final Pattern TIMESTAMP_SPLIT_PATTERN = Pattern.compile("\\.v[0-9]{14}");

    public Collection<String> createVersionVariants(String version) {
        Objects.requireNonNull(version);
        Collection<String> variants = new ArrayList<>();

        variants.addAll(getOriginal(version));
        variants.addAll(getWithoutAtlassianSuffix(version));
        variants.addAll(getWithoutForkedSuffix(version));
        variants.addAll(getWithoutTimestamp(version));

        return variants;
    }

    private static Collection<String> getOriginal(String version) {
        return Collections.singletonList(version);
    }

    private static Collection<String> getWithoutAtlassianSuffix(String version) {
        return getFirstPartFromRegEx(ATLASSIAN_SUFFIX_MATCH_PATTERN, ATLASSIAN_SUFFIX_SPLIT_PATTERN, version);
    }

    private static Collection<String> getWithoutForkedSuffix(String version) {
        return getFirstPartFromRegEx(FORKED_SUFFIX_MATCH_PATTERN, FORKED_SUFFIX_SPLIT_PATTERN, version);
    }

    private static Collection<String> getWithoutTimestamp(String version) {
        return getFirstPartFromRegEx(TIMESTAMP_MATCH_PATTERN, TIMESTAMP_SPLIT_PATTERN, version);
    }

    private static Collection<String> getFirstPartFromRegEx(Pattern matchPattern, Pattern splitPattern, String version) {
        if (matchPattern.matcher(version).matches()) {
            String[] versionParts = splitPattern.split(version);
            // Handles a marker at the very start: "-forked-2" splits to an empty first part, and
            // "-forked" alone splits to no parts at all, so neither adds a variant.
            if (versionParts.length > 0 && !versionParts[0].isEmpty()) {
                return Collections.singletonList(versionParts[0]);
            }
        }
        return Collections.emptyList();
    }
}
