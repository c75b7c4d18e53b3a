package com.atlassian.plugin.maven.license;

/**
 * A licence or notice file found in an archive: its lower-cased name and its content.
 */
public record LicenseFileContent(String name, String content) {
}
