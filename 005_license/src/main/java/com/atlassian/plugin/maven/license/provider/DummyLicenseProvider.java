/*
 * License provider that keeps both defaults, so text and metadata lookups always return empty.
 */
package com.atlassian.plugin.maven.license.provider;

public class DummyLicenseProvider implements LicenseProvider {}
