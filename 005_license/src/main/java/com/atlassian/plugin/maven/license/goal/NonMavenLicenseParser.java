/*
 * Reads a properties file describing licenses of non-Maven components and returns one License per
 * component. Keys shaped "name--version.license", ".url" or ".scope" are grouped under a GAV whose
 * group is "other". Each group that has a license property becomes a License built from its
 * license and url values.
 */
package com.atlassian.plugin.maven.license.goal;

import com.atlassian.plugin.maven.license.GAV;
import com.atlassian.plugin.maven.license.License;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class NonMavenLicenseParser {

    /**
     * The first capture is greedy, so for "a--b--1.0.license" the name is "a--b" and the version
     * "1.0"; keys that don't fit the pattern are ignored.
     */
    private static final Pattern NON_MAVEN_ENTRY = Pattern.compile("^(.+)--(.+)\\.(license|scope|url)$");
    private static final String ESCAPED_COLON = "\\:";
    private static final String COLON = ":";

    public static Map<GAV, License> parse(String filePath) throws IOException {
        Properties properties = loadProperties(filePath);
        Map<GAV, Map<String, String>> grouped = toGavMap(properties);

        return toGavLicenseMap(grouped);
    }

    private static Properties loadProperties(String filePath) throws IOException {
        Properties properties = new Properties();
        try (InputStream input = new FileInputStream(filePath)) {
            properties.load(input);
        }
        return properties;
    }

    private static Map<GAV, Map<String, String>> toGavMap(Properties properties) {
        Map<GAV, Map<String, String>> result = new HashMap<>();
        properties.forEach((key, value) -> {
            Matcher matcher = NON_MAVEN_ENTRY.matcher(key.toString());
            if (matcher.matches()) {
                String name = matcher.group(1);
                // A backslash-colon sequence left in the version text becomes a plain colon.
                String version = matcher.group(2).replace(ESCAPED_COLON, COLON);
                String property = matcher.group(3);
                String propertyValue = value.toString();

                GAV gav = new GAV("other", name, version);
                result.computeIfAbsent(gav, k -> new HashMap<>()).put(property, propertyValue);
            }
        });
        return result;
    }

    private static Map<GAV, License> toGavLicenseMap(Map<GAV, Map<String, String>> grouped) {
        Map<GAV, License> result = new HashMap<>();
        grouped.forEach((key, props) -> {
            // Components with a url or scope but no license are left out, and the url passed on is
            // null when it was absent.
            if (props.containsKey("license")) {
                License license = new License(props.get("license"), props.get("url"), null);
                result.put(key, license);
            }
        });
        return result;
    }
}
