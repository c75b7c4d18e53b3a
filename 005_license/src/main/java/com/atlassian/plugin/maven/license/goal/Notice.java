/*
 * Produces a NOTICE file from license entries in three steps: the generator builds a model, the
 * formatter turns the model into text lines, and the lines are written to the output file.
 */
package com.atlassian.plugin.maven.license.goal;

import com.atlassian.plugin.maven.license.CompositeLicenseOps;
import com.atlassian.plugin.maven.license.notice.NoticeContentGenerator;
import com.atlassian.plugin.maven.license.notice.NoticeFormatter;
import com.atlassian.plugin.maven.license.notice.NoticeModel;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class Notice {

    private final NoticeFormatter formatter;
    private final NoticeContentGenerator generator;

    /**
     * Uses a default formatter and generator; the two-argument constructor lets them be replaced.
     */
    public Notice() {
        this(new NoticeFormatter(), new NoticeContentGenerator());
    }

    public Notice(NoticeFormatter formatter, NoticeContentGenerator generator) {
        this.formatter = formatter;
        this.generator = generator;
    }

    public void generate(List<CompositeLicenseOps> artifacts, File outputFile) throws IOException {
        NoticeModel model = generator.generate(artifacts);
        List<String> lines = formatter.format(model);
        saveNoticeFile(outputFile, lines);
    }

    private static void saveNoticeFile(File outputFile, List<String> lines) throws IOException {
        // Lines are written as UTF-8, each ended with "\n" whatever the platform's line separator
        // is.
        FileUtils.writeLines(outputFile, StandardCharsets.UTF_8.name(), lines, "\n");
    }
}
