/*
 * Reads a named file from an optional directory for the file-based providers. When the directory
 * is null or is not an existing directory, every read returns empty without attempting to open the
 * file.
 */
package com.atlassian.plugin.maven.license.provider;

import com.atlassian.plugin.maven.license.util.FileUtils;

import java.io.File;
import java.util.Optional;

import javax.annotation.Nullable;

class FileStringProvider {

    private final File directory;

    FileStringProvider(@Nullable File directory) {
        this.directory = directory;
    }

    protected Optional<String> readFile(String fileName) {
        if (directory != null && directory.isDirectory()) {
            final File licenseFile = new File(directory, fileName);
            return FileUtils.safeSlurpRaw(licenseFile);
        }
        return Optional.empty();
    }
}
