/*
 * A dependency from another package manager. It is described only by its coordinate and scope,
 * with no license, URL, nested path or local file of its own.
 */
package com.atlassian.plugin.maven.license;

import java.io.File;
import java.util.Optional;

/**
 * A non-maven artifact with an external package manager.
 */
public record NonMavenArtifact(GAV gav, String scope, PackageManager packageManager) implements ArtifactWrapper
{

    @Override
    public String bomString()
    {
        // For example, group g, artifact a, version 1.0 with scope binary gives g:a:1.0:binary; a
        // null scope drops the suffix.
        return gav.g() + ":" + gav.a() + ":" + gav.v()
                + (scope != null ? ":" + scope : "");
    }

    @Override
    public boolean isBinary()
    {
        return "binary".equals(scope);
    }

    @Override
    public Optional<License> license()
    {
        return Optional.empty();
    }

    @Override
    public String name()
    {
        return gav.a();
    }

    @Override
    public GavPath path()
    {
        return GavPath.empty();
    }

    @Override
    public Optional<File> resolvedPath()
    {
        return Optional.empty();
    }

    @Override
    public Optional<String> url()
    {
        return Optional.empty();
    }
}
