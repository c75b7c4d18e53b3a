/*
 * Loads a file's lines into a set once, at construction. contains is then an exact, case-sensitive
 * match against those lines, and duplicate lines collapse into one.
 */
package com.atlassian.plugin.maven.license;

import com.atlassian.plugin.maven.license.util.FileUtils;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;

public final class LicenseNamesFromFile {
    private final Collection<String> licenseNames;

    public LicenseNamesFromFile(final File dir, final String filename) {
        this.licenseNames = new HashSet<>(FileUtils.lines(new File(dir, filename)));
    }

    public boolean contains(String licenseName) {
        return licenseNames.contains(licenseName);
    }
}
