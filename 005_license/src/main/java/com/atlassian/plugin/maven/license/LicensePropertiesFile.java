/*
 * Reads and writes a License as license.properties in a directory through
 * LocalFileSystemFileStore. get parses the type, url and expire.date keys, and convertToString
 * renders a License back as key=value lines for the base class to store.
 */
package com.atlassian.plugin.maven.license;

import com.atlassian.plugin.maven.license.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

final class LicensePropertiesFile extends LocalFileSystemFileStore<License> {
    private static final String LICENSE_FILE = "license.properties";

    LicensePropertiesFile(final File dir) {
        super(dir, LICENSE_FILE);
    }

    @Override
    public Optional<License> get() {
        try {
            final Map<String, String> props = FileUtils.getProperties(getFile());
            return Optional.of(createLicense(props));
        } catch (IOException e) {
            return Optional.empty();
        }
    }

    @Override
    protected String convertToString(final License license) {
        final Map<String, String> props = buildPropertiesMap(license);
        return formatProperties(props);
    }

    private License createLicense(final Map<String, String> props) {
        // A file without a type key yields a license named Unknown. A missing url or expire.date
        // is passed on as null.
        final String type = props.getOrDefault("type", "Unknown");
        final String url = props.get("url");
        final String expDate = props.get("expire.date");
        return new License(type, url, expDate);
    }

    private Map<String, String> buildPropertiesMap(final License license) {
        // LinkedHashMap keeps the order type, url, expire.date. Absent optional values are left
        // out entirely, so a license named MIT with no URL or expiry becomes the single line
        // type=MIT.
        final Map<String, String> props = new LinkedHashMap<>();
        props.put("type", license.name());
        license.url().ifPresent(url -> props.put("url", url));
        license.expDate().ifPresent(expDate -> props.put("expire.date", expDate));
        return props;
    }

    private String formatProperties(final Map<String, String> props) {
        // Lines are joined with \n and get no trailing newline. Values are written without
        // escaping.
        return props.entrySet().stream()
                .map(e -> e.getKey() + "=" + e.getValue())
                .collect(Collectors.joining("\n"));
    }
}
