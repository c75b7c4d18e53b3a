package com.atlassian.plugin.maven.license.notice;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Formatter that converts a NoticeModel into the formatted NOTICE file structure.
 * This class is responsible for all rendering logic and formatting decisions.
 */
public class NoticeFormatter {

    /**
     * Widths: section rules are 30 "=" characters, license separators 80 "=" and component
     * separators 60 "-".
     */
    private static final String SECTION_HEADER = StringUtils.repeat("=", 30);
    private static final String LICENSE_SEPARATOR = StringUtils.repeat("=", 80);
    private static final String COMPONENT_SEPARATOR = StringUtils.repeat("-", 60);
    static final String EMPTY_LINE = "";

    /**
     * Formats a NoticeModel into a list of lines ready for NOTICE file output.
     * This includes the COMPONENTS and LICENSES sections with proper formatting.
     *
     * @param model The notice model containing all data
     * @return List of formatted lines for file output
     */
    public List<String> format(NoticeModel model) {
        // COMPONENTS always comes before LICENSES. Each section is printed even when its list is
        // empty.
        List<String> lines = new LinkedList<>();

        lines.addAll(formatComponentsSection(model));
        lines.addAll(formatLicensesSection(model));

        return lines;
    }

    /**
     * Formats the COMPONENTS section.
     * Lists all artifacts with their GAV, license, and copyrights.
     *
     * @param model The notice model
     * @return List of lines for the COMPONENTS section
     */
    private List<String> formatComponentsSection(NoticeModel model) {
        // sectionHeader returns a mutable list so lines can be appended here.
        List<String> lines = sectionHeader("COMPONENTS");
        lines.add(EMPTY_LINE);

        for (ArtifactInfo artifact : model.artifacts()) {
            List<String> artifactEntry = formatArtifactEntry(artifact);
            lines.addAll(artifactEntry);
            // Every entry, the last included, is followed by a blank line.
            lines.add(EMPTY_LINE);
        }

        return lines;
    }

    /**
     * Creates a section header with decorative borders.
     */
    private static List<String> sectionHeader(String sectionName) {
        List<String> lines = new LinkedList<>();
        lines.add(SECTION_HEADER);
        lines.add(sectionName);
        lines.add(SECTION_HEADER);
        return lines;
    }

    /**
     * Formats a single artifact entry in the COMPONENTS section.
     */
    private List<String> formatArtifactEntry(ArtifactInfo artifact) {
        List<String> lines = new LinkedList<>();
        lines.add("Component: " + artifact.gav());
        lines.add("License: " + artifact.licenseName());

        if (!artifact.copyrights().isEmpty()) {
            lines.add("Copyrights:");
            for (String copyright : artifact.copyrights()) {
                lines.add("    " + copyright);
            }
        }

        return lines;
    }

    /**
     * Formats the LICENSES section.
     * Lists each license with the components that use it.
     *
     * @param model The notice model
     * @return List of lines for the LICENSES section
     */
    private List<String> formatLicensesSection(NoticeModel model) {
        List<String> lines = sectionHeader("LICENSES");
        lines.add(EMPTY_LINE);

        int i = 0;
        int size = model.licenses().size();

        for (LicenseInfo license : model.licenses()) {
            lines.addAll(formatLicenseEntry(license));
            // i++ passes the current index, then increments. With 3 licenses, indexes 0 and 1 get
            // a separator and index 2 only a blank line. With 0 licenses the loop never runs.
            lines.addAll(handleLicenseSeparator(size, i++));
        }

        return lines;
    }

    private static List<String> handleLicenseSeparator(int size, int i) {
        if (i + 1 < size) {
            // a separator between licenses, followed by an empty line
            return Arrays.asList(LICENSE_SEPARATOR, EMPTY_LINE);
        } else {
            // the last license only gets a closing empty line
            return Collections.singletonList(EMPTY_LINE);
        }
    }

    /**
     * Formats a single license entry in the LICENSES section.
     * Includes license name, component list, and license text (or fallback message).
     */
    private List<String> formatLicenseEntry(LicenseInfo license) {
        List<String> lines = new LinkedList<>();

        // Licenses
        lines.add("License name: " + license.name());

        // With components: blank line, dashed rule, blank line. Without: a single blank line
        // before the text.
        if (!license.components().isEmpty()) {
            lines.add("Components:");
            for (String component : license.components()) {
                lines.add("    " + component);
            }

            lines.add(EMPTY_LINE);

            lines.add(COMPONENT_SEPARATOR);
            lines.add(EMPTY_LINE);
        } else {
            lines.add(EMPTY_LINE);
        }

        // License text
        lines.add("License text:");

        // Null and empty text both print the fallback. Text with newlines is added as one element.
        if (license.text() != null && !license.text().isEmpty()) {
            lines.add(license.text());
        } else {
            lines.add("License text not available");
        }

        lines.add(EMPTY_LINE);

        return lines;
    }
}
