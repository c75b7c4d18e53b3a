/*
 * Saves the license text of each entry that has one into the given directory, with each file named
 * from the artifact's GAV through LicenseFileName; entries without text are skipped.
 */
package com.atlassian.plugin.maven.license.goal;

import com.atlassian.plugin.maven.license.CompositeLicenseOps;
import com.atlassian.plugin.maven.license.util.FileUtils;

import java.io.File;
import java.util.Collection;
import java.util.List;

import org.apache.maven.plugin.MojoFailureException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DownloadGoal {

    private static final Logger logger = LoggerFactory.getLogger(DownloadGoal.class);
    private final Collection<CompositeLicenseOps> licenses;

    public DownloadGoal(Collection<CompositeLicenseOps> licenses) {
        this.licenses = licenses;
    }

    public Iterable<Log> execute(File directory) throws MojoFailureException {
        // Entries sharing a GAV map to the same file name, so a later one overwrites the earlier
        // file; the returned log list is always empty.
        licenses.stream()
                .filter(ops -> ops.text().isPresent())
                .forEach(ops -> storeLicenseText(directory, ops, ops.text().get()));
        return List.of();
    }

    private static void storeLicenseText(File directory, CompositeLicenseOps ops, String licenseText) {
        String filename = LicenseFileName.forGav(ops.artifact().gav());
        File file = new File(directory, filename);
        FileUtils.writeContent(file, licenseText);
        logger.info("Downloaded: {}", file.getPath());
    }
}
