/*
 * Common view of a dependency from any package manager: its coordinates, license, file, scope and
 * origin. isPom, isSnapshot and getArtifact default to false, false and null for implementations
 * without a Maven artifact.
 */
package com.atlassian.plugin.maven.license;

import java.io.File;
import java.util.Optional;

import javax.annotation.Nullable;

import org.apache.maven.artifact.Artifact;

public interface ArtifactWrapper {

    String bomString();

    GAV gav();

    boolean isBinary();

    default boolean isPom() {
        return false;
    }

    Optional<License> license();

    String name();

    GavPath path();

    Optional<File> resolvedPath();

    String scope();

    Optional<String> url();

    default boolean isSnapshot() {
        return false;
    }

    PackageManager packageManager();

    /**
     * With a null or empty path only the GAV is printed. Otherwise " from " follows it, then the
     * path entries joined by "/".
     */
    default String print() {
        GavPath artifactPath = path();
        return (artifactPath == null || artifactPath.isEmpty())
                ? gav().toString()
                : gav().toString() + " from " + artifactPath.mkString("/");
    }

    @Nullable
    default Artifact getArtifact() {
        return null;
    }
}
