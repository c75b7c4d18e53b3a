package com.atlassian.plugin.maven.license;

import com.atlassian.plugin.maven.license.util.FileUtils;

import java.io.File;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Loads and applies merge groups that map aliased license names to canonical names.
 */
public final class Merge
{
    private static final String MERGE_FILE = "license.merge";
    private final Map<String, String> lookup;

    public Merge(File confDir)
    {
        this.lookup = buildLookup(confDir);
    }

    /**
     * Returns a copy of the given license carrying the canonical name from the merge file if its name is an alias,
     * otherwise the license itself.
     */
    public License normalize(License license)
    {
        // Only the name changes; the url and expiry date carry over unchanged.
        String newName = lookup.get(license.name());
        return newName != null
                ? new License(newName, license.url().orElse(null), license.expDate().orElse(null))
                : license;
    }

    /**
     * Each line is "canonical|alias|alias...", and every alias maps to the first field. For
     * example, "Apache-2.0|ASL 2.0" maps "ASL 2.0" to "Apache-2.0". Lines without a second field
     * are dropped, including "x|", since split discards the trailing empty part. An alias listed
     * twice keeps its first mapping. The canonical name itself is never mapped.
     */
    private static Map<String, String> buildLookup(File confDir)
    {
        return FileUtils.lines(new File(confDir, MERGE_FILE))
                .stream()
                .map(line -> line.split("\\|"))
                .filter(parts -> parts.length >= 2)
                .flatMap(split -> Arrays.stream(split, 1, split.length)
                        .map(value -> new AbstractMap.SimpleEntry<>(value, split[0])))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (a, b) -> a));
    }
}
