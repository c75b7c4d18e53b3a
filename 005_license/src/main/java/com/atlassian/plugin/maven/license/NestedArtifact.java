package com.atlassian.plugin.maven.license;

import java.util.Objects;

import org.apache.maven.artifact.Artifact;

/**
 * Represents a nested GAV hit from a parent artifact. Includes the parent Maven Artifact,
 * the resolved artifact (may be the same as parent), and the GAV path within the parent.
 *
 * @param parent   the top-level scanned artifact this was found within
 * @param artifact the resolved Maven Artifact (for local file if available)
 * @param path     the GAV path within the parent artifact
 */
public record NestedArtifact(Artifact parent, Artifact artifact, GavPath path)
{
    /**
     * All three fields are required. Direct artifacts pass the same artifact as both parent and
     * artifact, with an empty path.
     */
    public NestedArtifact {
        Objects.requireNonNull(parent, "parent");
        Objects.requireNonNull(artifact, "artifact");
        Objects.requireNonNull(path, "path");
    }
}
