package com.atlassian.plugin.maven.license;

/**
 * A nested archive that no pom.properties named, with the sha of its bytes.
 */
public record ShaLookupRequest(NestedGAV nested, String sha) {
}
