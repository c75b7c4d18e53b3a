package com.atlassian.plugin.maven.license;

import com.atlassian.plugin.maven.license.util.FileUtils;

import java.io.File;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Loads a previously computed list of local jar file sha-to-gav mappings.
 */
public final class LocalSha1s
{
    /**
     * A line split on ':' must give exactly four parts. Lines with more or fewer fields are
     * skipped.
     */
    private static final int EXPECTED_PARTS = 4;           // sha:group:artifact:version
    private static final String CACHE_FILE = "local.sha1.cache";

    private LocalSha1s()
    {
        // utility
    }

    /**
     * Parses the local sha1 cache file into a map of sha -&gt; gav.
     *
     * @param confDir directory containing local.sha1.cache
     * @return sha -&gt; gav mapping
     */
    public static Map<String, GAV> apply(File confDir)
    {
        // For example, the line "abc123:org.foo:bar:1.0" maps "abc123" to org.foo:bar:1.0. When a
        // sha appears twice, the first line wins.
        return FileUtils.lines(new File(confDir, CACHE_FILE))
                .stream()
                .map(line -> line.split(":"))
                .filter(parts -> parts.length == EXPECTED_PARTS)
                .collect(Collectors.toMap(parts -> parts[0], LocalSha1s::toGav, (a, b) -> a));
    }

    private static GAV toGav(String[] parts)
    {
        return new GAV(parts[1], parts[2], parts[3]);
    }
}
