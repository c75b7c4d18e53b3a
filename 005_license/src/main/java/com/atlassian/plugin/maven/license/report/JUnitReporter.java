/*
 * Collects artifacts with license problems, grouped by check type, and writes them as one
 * JUnit-style XML test suite file. Callers may call addArtifactsWithIssues any number of times and
 * then call generateReport; the two maps carry state between those calls. If no failure was
 * recorded, the report holds a single passing test case. Otherwise it holds one failing test case
 * per recorded artifact name and no passing case. The file licenseCheck.xml is written under the
 * report directory, which is created if it is absent, and any earlier report there is overwritten.
 */
package com.atlassian.plugin.maven.license.report;

import com.atlassian.plugin.maven.license.CompositeLicenseOps;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.text.StringEscapeUtils;

/** Generates JUnit-compatible XML reports for the license check */
public final class JUnitReporter {

    /**
     * Written unescaped as the package attribute of the testsuite element; SUITE_NAME supplies its
     * name attribute.
     */
    private static final String PACKAGE_NAME = "com.atlassian.plugin.maven.license";

    private static final String SUITE_NAME = "License Check";
    private static final String REPORT_FILENAME = "licenseCheck.xml";

    /**
     * May not exist yet; saveReport creates it when the report is written.
     */
    private final File reportDirectory;

    /**
     * Each constant pairs a test-name prefix with a message. In failure messages the first %s is
     * filled with the artifact name and the second %s, where present, with the additional info
     * registered for that type.
     */
    public enum ReportType {
        /**
         * The SUCCESS message is used as it stands and is never passed through String.format.
         */
        SUCCESS(
                "verify licenses",
                "License verification was successful."),

        /**
         * This template has a second %s, which is filled from the additional info registered for
         * MISSING_LICENSE.
         */
        MISSING_LICENSE(
                "verify missing license",
                "No license found for artifact: %s\n\n" +
                "Please update the license repository, which can be found here: %s\n\n" +
                "Check its README file for more information."
        ),

        MISSING_SOURCES(
                "check sources",
                "The following artifact does not have sources available: %s\n\n" +
                "Check https://extranet.example/questions/what-to-do-if-the-open-source-distro-build-goes-red- for more information."
        ),

        FORBIDDEN_LICENSE(
                "check forbidden license",
                "The following artifact has a forbidden license: %s\n\n" +
                "Please remove or replace listed maven dependencies."
        ),

        EXPIRED_LICENSE(
                "check license expiration",
                "The following artifact has an expired license: %s\n\n" +
                "Please renew the license, remove or replace listed maven dependencies."
        );

        private final String testNamePrefix;
        private final String messageTemplate;

        ReportType(String testNamePrefix, String messageTemplate) {
            this.testNamePrefix = testNamePrefix;
            this.messageTemplate = messageTemplate;
        }

        public String getTestNamePrefix() {
            return testNamePrefix;
        }

        public String getMessageTemplate() {
            return messageTemplate;
        }
    }

    /**
     * A report type appears as a key only after a non-empty batch of artifacts has been added for
     * it. Names keep their insertion order, and duplicates are kept.
     */
    private final Map<ReportType, Collection<String>> failures = new HashMap<>();
    /**
     * Holds at most one info string per type; a later non-empty value replaces an earlier one.
     */
    private final Map<ReportType, String> additionalInfo = new HashMap<>();

    public JUnitReporter(File reportDirectory) {
        this.reportDirectory = reportDirectory;
    }

    public void addArtifactsWithIssues(Collection<CompositeLicenseOps> artifactsWithoutLicense, ReportType reportType) {
        addArtifactsWithIssues(artifactsWithoutLicense, reportType, null);
    }

    /**
     * A null or empty collection returns early, so it never creates an empty failure entry and
     * never turns a success report into a failing one.
     */
    public void addArtifactsWithIssues(Collection<CompositeLicenseOps> artifacts, ReportType reportType, String additionalInfo) {
        if (artifacts == null || artifacts.isEmpty()) {
            return;
        }

        // Names are sorted only within this call; names from later calls are appended after them,
        // not merged into one sorted list.
        Collection<String> artifactNames = artifacts.stream()
                .map(ops -> ops.artifact().print())
                .sorted()
                .toList();

        failures.computeIfAbsent(reportType, k -> new ArrayList<>()).addAll(artifactNames);

        // Null or empty info leaves any info stored earlier for this type unchanged.
        if (additionalInfo != null && !additionalInfo.isEmpty()) {
            this.additionalInfo.put(reportType, additionalInfo);
        }
    }

    public void generateReport() throws IOException {
        Collection<String> testCases = failures.isEmpty() ? getSuccessTestCases() : getFailureTestCases();
        generateReport(testCases);
    }

    private Collection<String> getSuccessTestCases() {
        String testCase = buildTestCase(
                ReportType.SUCCESS.getTestNamePrefix(),
                ReportType.SUCCESS.getMessageTemplate(),
                false
        );
        return Collections.singletonList(testCase);
    }

    private Collection<String> getFailureTestCases() {
        Collection<String> result = new ArrayList<>();

        // Report types come out in HashMap iteration order, not in enum declaration order.
        for (Map.Entry<ReportType, Collection<String>> entry : failures.entrySet()) {
            ReportType reportType = entry.getKey();
            String info = additionalInfo.get(reportType);

            for (String artifact : entry.getValue()) {
                result.add(buildFailureTestCase(artifact, reportType, info));
            }
        }
        return result;
    }

    private void generateReport(Collection<String> allTestCases) throws IOException {
        String report = buildTestSuite(allTestCases);
        saveReport(report);
    }

    private String buildFailureTestCase(String artifact, ReportType reportType, String additionalInfo) {
        // For example, prefix "check forbidden license" with artifact "x" gives the test name
        // "check forbidden license (x)".
        String testName = reportType.getTestNamePrefix() + " (" + artifact + ")";
        String message;

        // String.format ignores surplus arguments, so templates with a single %s still work when
        // info is supplied.
        if (additionalInfo != null && !additionalInfo.isEmpty()) {
            message = String.format(reportType.getMessageTemplate(), artifact, additionalInfo);
        } else {
            message = String.format(reportType.getMessageTemplate(), artifact);
        }

        return buildTestCase(testName, message, true);
    }

    private String buildTestCase(String name, String content, boolean isFailure) {
        String tagName = isFailure ? "failure" : "success";
        // Both the name and the message are escaped with XML 1.1 rules, so quotes and angle
        // brackets in artifact names cannot break the markup.
        return "<testcase name=\"" + escapeXml(name) + "\"><" + tagName + ">"
                + escapeXml(content) + "</" + tagName + "></testcase>";
    }

    private String buildTestSuite(Collection<String> testCases) {
        String testCasesXml = String.join("", testCases);

        // The test cases arrive already escaped and are joined with no separator; no XML
        // declaration is added.
        return "<testsuite" +
               " package=\"" + PACKAGE_NAME + "\"" +
               " name=\"" + SUITE_NAME + "\"" +
               ">" +
               testCasesXml +
               "</testsuite>";
    }

    private void saveReport(String report) throws IOException {
        // Creates any missing parent directories, and throws IOException if the path exists but is
        // not a directory.
        FileUtils.forceMkdir(reportDirectory);

        File reportFile = new File(reportDirectory, REPORT_FILENAME);

        // Writes UTF-8 regardless of the platform default charset, replacing any existing file.
        try (PrintWriter printer = new PrintWriter(reportFile, StandardCharsets.UTF_8)) {
            printer.write(report);
        }
    }

    private static String escapeXml(String text) {
        return StringEscapeUtils.escapeXml11(text);
    }
}
