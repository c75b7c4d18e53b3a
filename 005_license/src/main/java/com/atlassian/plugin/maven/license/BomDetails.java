/*
 * Immutable description of one bill-of-materials entry. Name, coordinates, type and scope are
 * stored as passed. License and URL may be null and are exposed as Optional, so readers never
 * receive null for them.
 */
package com.atlassian.plugin.maven.license;

import java.util.Optional;

import javax.annotation.Nullable;

public final class BomDetails {
    private final String artifactName;
    private final GAV gav;
    private final String artifactType;
    @Nullable
    private final License license;
    @Nullable
    private final String url;
    private final String scope;

    public BomDetails(
            final String artifactName,
            final GAV gav,
            final String artifactType,
            @Nullable final License license,
            @Nullable final String url,
            final String scope) {
        this.artifactName = artifactName;
        this.gav = gav;
        this.artifactType = artifactType;
        this.license = license;
        this.url = url;
        this.scope = scope;
    }

    public String artifactName() {
        return artifactName;
    }

    public GAV gav() {
        return gav;
    }

    public String artifactType() {
        return artifactType;
    }

    public Optional<License> license() {
        return Optional.ofNullable(license);
    }

    public Optional<String> url() {
        return Optional.ofNullable(url);
    }

    public String scope() {
        return scope;
    }
}
