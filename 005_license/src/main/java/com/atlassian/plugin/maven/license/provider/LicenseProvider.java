/*
 * Source of license text and license metadata for dependency coordinates. Both defaults return an
 * empty Optional, so implementations override only the lookups they support.
 */
package com.atlassian.plugin.maven.license.provider;

import com.atlassian.plugin.maven.license.writer.LicenseCoordinates;

import java.util.Optional;

public interface LicenseProvider {

    default Optional<String> getLicenseText(final LicenseCoordinates licenseCoordinates) {
        return Optional.empty();
    }

    default Optional<LicenseMetadata> getLicenseMetadata(final LicenseCoordinates licenseCoordinates) {
        return Optional.empty();
    }
}
