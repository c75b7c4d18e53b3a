/*
 * Pairs an artifact with the license record kept for it, which may be absent. license() exposes
 * that record as an Optional and hasStoredLicense tests for it. toCompositeLicenseOps combines
 * both into a lookup that can fall back on the artifact's own data.
 */
package com.atlassian.plugin.maven.license;

import java.util.Optional;

import javax.annotation.Nullable;

final class ArtifactWithLicense {

    private final ArtifactWrapper artifact;

    @Nullable
    private final StoredLicense license;

    ArtifactWithLicense(ArtifactWrapper artifact, @Nullable StoredLicense license) {
        this.artifact = artifact;
        this.license = license;
    }

    ArtifactWrapper artifact() {
        return artifact;
    }

    Optional<StoredLicense> license() {
        return Optional.ofNullable(license);
    }

    boolean hasStoredLicense() {
        return license != null;
    }

    /**
     * CompositeLicenseOps dereferences the store, so call this only when hasStoredLicense() is
     * true.
     */
    CompositeLicenseOps toCompositeLicenseOps() {
        return new CompositeLicenseOps(artifact, license);
    }
}
