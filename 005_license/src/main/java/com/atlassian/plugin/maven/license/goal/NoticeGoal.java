/*
 * Runs notice generation for the collected license entries and logs the absolute path of the
 * NOTICE file written.
 */
package com.atlassian.plugin.maven.license.goal;

import com.atlassian.plugin.maven.license.CompositeLicenseOps;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.maven.plugin.MojoFailureException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class NoticeGoal {

    private static final Logger logger = LoggerFactory.getLogger(NoticeGoal.class);
    private final Collection<CompositeLicenseOps> licenses;

    public NoticeGoal(Collection<CompositeLicenseOps> licenses) {
        this.licenses = licenses;
    }

    public Iterable<Log> execute(File outputFile) throws MojoFailureException {
        try {
            Notice notice = new Notice();

            // The collection is copied into a list because Notice.generate takes a List.
            notice.generate(new ArrayList<>(licenses), outputFile);

            logger.info("NOTICE file generated: {}", outputFile.getAbsolutePath());
            return List.of();
        } catch (Exception e) {
            throw new RuntimeException("Failed to execute notice goal", e);
        }
    }
}
