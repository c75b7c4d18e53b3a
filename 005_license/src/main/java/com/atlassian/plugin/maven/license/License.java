/*
 * Holds a licence name with an optional URL and expiry date as an immutable value. Absent parts
 * are stored as null and exposed as empty `Optional`s, and equality and hash cover all three
 * fields.
 */
package com.atlassian.plugin.maven.license;

import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;

/**
 * A licence name with an optional URL and expiry date. Equal when all three are equal.
 */
public final class License {
    private final String name;
    @Nullable
    private final String url;
    @Nullable
    private final String expDate;

    public License(String name) {
        // A licence known only by name has no URL and no expiry date.
        this(name, null, null);
    }

    public License(String name, @Nullable String url, @Nullable String expDate) {
        this.name = name;
        this.url = url;
        this.expDate = expDate;
    }

    public String name() {
        return name;
    }

    public Optional<String> url() {
        return Optional.ofNullable(url);
    }

    public Optional<String> expDate() {
        return Optional.ofNullable(expDate);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The class is final, so this type check can't match a subclass with different equality.
        if (!(o instanceof License other)) return false;
        // `Objects.equals` treats two nulls as equal, so name-only licences with the same name are
        // equal.
        return Objects.equals(name, other.name) && Objects.equals(url, other.url) && Objects.equals(expDate, other.expDate);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, url, expDate);
    }

    @Override
    public String toString() {
        // Absent parts print as "null".
        return "License(" + name + ", " + url + ", " + expDate + ")";
    }
}
