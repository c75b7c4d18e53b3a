/*
 * Reads a dependency's license text from a file in a given directory, named by
 * LicenseFileName.forGav from the coordinates' GAV. Metadata is not read from files, so
 * getLicenseMetadata keeps the empty default.
 */
package com.atlassian.plugin.maven.license.provider;

import com.atlassian.plugin.maven.license.goal.LicenseFileName;
import com.atlassian.plugin.maven.license.writer.LicenseCoordinates;

import java.io.File;
import java.util.Optional;

import javax.annotation.Nullable;

public final class SourceDirectoryLicenseTextProvider extends FileStringProvider implements LicenseProvider {

    public SourceDirectoryLicenseTextProvider(@Nullable File directory) {
        super(directory);
    }

    @Override
    public Optional<String> getLicenseText(final LicenseCoordinates licenseCoordinates) {
        final String fileName = getLicenseFileName(licenseCoordinates);
        return readFile(fileName);
    }

    private String getLicenseFileName(LicenseCoordinates licenseCoordinates) {
        return LicenseFileName.forGav(licenseCoordinates.gav());
    }
}
