package com.atlassian.plugin.maven.license.sbom;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Represents a component extracted from the SBOM.
 *
 * @param group maven group id
 * @param name component name (used as artifactId if purl is not available)
 * @param version component version
 * @param type component type (e.g., "library")
 * @param purl Package URL, if available
 */
record ComponentMetadata(
        String group,
        String name,
        String version,
        String type,
        String purl
) {

    /**
     * Maps the five JSON fields explicitly. A field missing from the SBOM arrives as null.
     */
    @JsonCreator
    ComponentMetadata(
            @JsonProperty("group") String group,
            @JsonProperty("name") String name,
            @JsonProperty("version") String version,
            @JsonProperty("type") String type,
            @JsonProperty("purl") String purl
    ) {
        this.group = group;
        this.name = name;
        this.version = version;
        this.type = type;
        this.purl = purl;
    }

    /**
     * Requires a non-blank name and version. Group, type and purl may be absent.
     */
    boolean isValid() {
        return isNotEmpty(name) && isNotEmpty(version);
    }

    /**
     * Matches "UNKNOWN" in any case, e.g. "unknown". Null and blank versions count too, but
     * isValid already rejects those.
     */
    boolean hasUnknownVersion() {
        return version == null
                || version.trim().isEmpty()
                || "UNKNOWN".equalsIgnoreCase(version);
    }

    private static boolean isNotEmpty(String str) {
        return str != null && !str.trim().isEmpty();
    }
}
