/*
 * Stores license text as license.txt in a directory. get reads the file through
 * FileUtils.safeSlurp, and the text is written back unchanged.
 */
package com.atlassian.plugin.maven.license;

import com.atlassian.plugin.maven.license.util.FileUtils;

import java.io.File;
import java.util.Optional;

final class LicenseTextFile extends LocalFileSystemFileStore<String> {
    private static final String LICENSE_TEXT = "license.txt";

    LicenseTextFile(File dir) {
        super(dir, LICENSE_TEXT);
    }

    @Override
    public Optional<String> get() {
        return FileUtils.safeSlurp(getFile());
    }

    @Override
    protected String convertToString(String value) {
        return value;
    }
}
