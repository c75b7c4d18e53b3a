package com.atlassian.plugin.maven.license.provider;

import java.util.Optional;

import javax.annotation.Nullable;

/**
 * A licence name and its expiry date, as a licence provider reports them.
 */
public final class LicenseMetadata {
    private final String name;
    @Nullable
    private final String expirationDate;

    public LicenseMetadata(String name, @Nullable String expirationDate) {
        this.name = name;
        this.expirationDate = expirationDate;
    }

    public String getName() {
        return name;
    }

    public Optional<String> getExpirationDate() {
        return Optional.ofNullable(expirationDate);
    }
}
