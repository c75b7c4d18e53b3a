/*
 * Record pairing an artifact's GAV, which must not be null, with an optional package manager name.
 * The one-argument constructor leaves the package manager null.
 */
package com.atlassian.plugin.maven.license.writer;

import com.atlassian.plugin.maven.license.GAV;

import java.util.Objects;

import javax.annotation.Nullable;

/**
 * Secondary identifiers for a license
 */
public record LicenseCoordinates(GAV gav, @Nullable String packageManager)
{

    public LicenseCoordinates(GAV gav)
    {
        this(gav, null);
    }

    public LicenseCoordinates(GAV gav, @Nullable String packageManager)
    {
        this.gav = Objects.requireNonNull(gav, "GAV can't be null");
        this.packageManager = packageManager;
    }
}
