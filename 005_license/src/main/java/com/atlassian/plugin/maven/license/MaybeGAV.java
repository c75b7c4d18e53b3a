/*
 * Models a jar's identity as one of two outcomes: a Maven coordinate read from embedded metadata,
 * or only the SHA digest of its bytes when no coordinate was found. Callers test isResolved and
 * then cast to Resolved or Unresolved to read gav or sha. Equality compares the exact class and
 * then the field, so a Resolved and an Unresolved never compare equal.
 */
package com.atlassian.plugin.maven.license;

import java.util.Objects;

/**
 * Either a resolved Maven coordinate ({@link Resolved}) or an unresolved SHA hash ({@link Unresolved}).
 */
public abstract class MaybeGAV
{
    /**
     * Private, so the two nested classes declared here are the only possible subclasses and
     * callers can rely on the isResolved-then-cast pattern.
     */
    private MaybeGAV()
    {
        // sealed
    }

    /**
     * Whether this represents a resolved Maven coordinate.
     */
    public abstract boolean isResolved();

    /**
     * A resolved Maven coordinate.
     */
    public static final class Resolved extends MaybeGAV
    {
        private final GAV gav;

        public Resolved(GAV gav)
        {
            this.gav = gav;
        }

        public GAV gav()
        {
            return gav;
        }

        @Override
        public boolean isResolved()
        {
            return true;
        }

        @Override
        public boolean equals(Object o)
        {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Resolved resolved = (Resolved) o;
            // Delegates to the equals of GAV; two instances both holding a null gav are equal.
            return Objects.equals(gav, resolved.gav);
        }

        @Override
        public int hashCode()
        {
            return Objects.hashCode(gav);
        }

        @Override
        public String toString()
        {
            return "Resolved(" + gav + ")";
        }
    }

    /**
     * An unresolved SHA hash (no Maven coordinate could be determined).
     */
    public static final class Unresolved extends MaybeGAV
    {
        private final String sha;

        public Unresolved(String sha)
        {
            this.sha = sha;
        }

        public String sha()
        {
            return sha;
        }

        @Override
        public boolean isResolved()
        {
            return false;
        }

        @Override
        public boolean equals(Object o)
        {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Unresolved that = (Unresolved) o;
            return Objects.equals(sha, that.sha);
        }

        @Override
        public int hashCode()
        {
            return Objects.hashCode(sha);
        }

        @Override
        public String toString()
        {
            return "Unresolved(" + sha + ")";
        }
    }
}
