package com.atlassian.plugin.maven.license.provider;

import com.atlassian.plugin.maven.license.writer.LicenseCoordinates;

import java.util.Optional;

public interface CopyrightProvider {

    default Optional<String> getCopyrights(final LicenseCoordinates licenseCoordinates) {
        return Optional.empty();
    }
}
