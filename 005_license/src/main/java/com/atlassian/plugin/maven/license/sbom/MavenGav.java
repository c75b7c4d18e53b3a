package com.atlassian.plugin.maven.license.sbom;

/**
 * Maven Group-Artifact-Version coordinates.
 *
 * @param groupId maven group id
 * @param artifactId maven artifact id
 * @param version maven artifact version
 */
record MavenGav(String groupId, String artifactId, String version) {

    /**
     * A whitespace-only group id, e.g. "  ", counts as absent.
     */
    boolean hasGroupId() {
        return groupId != null && !groupId.trim().isEmpty();
    }

    /**
     * Null parts print as "null", e.g. "null:core:1.0".
     */
    String toCoordinateString() {
        return groupId + ":" + artifactId + ":" + version;
    }
}
