package com.atlassian.plugin.maven.license;

/**
 * A GAV, or the sha of an archive, found at a path inside a parent artifact.
 */
public record GAVWithPath(MaybeGAV gav, GavPath path) {
}
