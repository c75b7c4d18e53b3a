package com.atlassian.plugin.maven.license;

import java.util.Objects;

import org.apache.maven.artifact.Artifact;

/**
 * A nested GAV hit from a parent artifact. Preserves the parent artifact
 * but does not resolve the GAV to a Maven Artifact.
 */
public record NestedGAV(Artifact parent, GAVWithPath gav)
{
    public NestedGAV {
        Objects.requireNonNull(parent, "parent");
        Objects.requireNonNull(gav, "gav");
    }

    @Override
    public String toString()
    {
        // Prints only the parent's id rather than the whole Artifact.
        return "NestedGAV{parent=" + parent.getId() + ", gav=" + gav + "}";
    }
}
