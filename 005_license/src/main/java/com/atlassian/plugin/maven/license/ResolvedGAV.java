package com.atlassian.plugin.maven.license;

import org.apache.maven.artifact.Artifact;

/**
 * A nested GAV found inside parent, at path.
 */
public record ResolvedGAV(Artifact parent, GAV gav, GavPath path) {
}
