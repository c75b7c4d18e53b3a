package com.atlassian.plugin.maven.license.provider;

import com.atlassian.plugin.maven.license.goal.CopyrightFileName;
import com.atlassian.plugin.maven.license.writer.LicenseCoordinates;

import java.io.File;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class SourceDirectoryCopyrightTextProvider extends FileStringProvider implements CopyrightProvider {

    public SourceDirectoryCopyrightTextProvider(@Nullable File directory) {
        super(directory);
    }

    @Override
    public Optional<String> getCopyrights(LicenseCoordinates licenseCoordinates) {
        final String fileName = getCopyrightFileName(licenseCoordinates);
        return readFile(fileName);
    }

    @Nonnull
    private static String getCopyrightFileName(LicenseCoordinates licenseCoordinates) {
        return CopyrightFileName.forGav(licenseCoordinates.gav());
    }
}
