package com.atlassian.plugin.maven.license.notice;

import java.util.List;
import java.util.Objects;

/**
 * Data model representing the complete NOTICE file structure.
 * This model contains all licensing information ready for formatting.
 *
 * @param artifacts List of artifacts (components) included in the project
 * @param licenses List of unique licenses used across all artifacts
 */
public record NoticeModel(List<ArtifactInfo> artifacts, List<LicenseInfo> licenses) {

    /**
     * Both lists are required and stored as given, with no copy.
     */
    public NoticeModel(List<ArtifactInfo> artifacts, List<LicenseInfo> licenses) {
        this.artifacts = Objects.requireNonNull(artifacts, "artifacts");
        this.licenses = Objects.requireNonNull(licenses, "licenses");
    }

    @Override
    public String toString() {
        // Only counts are shown, so the output stays short however large the license texts are.
        return "NoticeModel{" + "artifacts="
                + artifacts.size() + ", licenses="
                + licenses.size() + '}';
    }
}
