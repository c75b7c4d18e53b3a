package com.atlassian.plugin.maven.license;

import java.util.Optional;

public record CompositeLicenseOps(ArtifactWrapper artifact, StoredLicense store) {

    public Optional<License> license() {
        Optional<License> stored = store.license().get();
        if (stored.isPresent()) {
            return stored;
        }
        return store.trusted() ? artifact.license() : Optional.empty();
    }

    public Optional<String> text() {
        Optional<String> stored = store.text().get();
        if (stored.isPresent()) {
            return stored;
        }
        // Falls back to license files found inside the resolved artifact file.
        return store.trusted()
                ? artifact.resolvedPath().flatMap(NestedLicenseFiles::apply)
                : Optional.empty();
    }

    public Optional<Copyright> copyrights() {
        return store.copyrights().get();
    }
}
