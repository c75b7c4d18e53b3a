package com.atlassian.plugin.maven.license.gav;

import java.util.Objects;

/**
 * Value type for a Maven artifact type (packaging). Equality and hash use only the string.
 */
public class ArtifactType {

    public static final ArtifactType CSV = of("csv");
    public static final ArtifactType TXT = of("txt");
    public static final ArtifactType TGZ = of("tgz");
    public static final ArtifactType JAR = of("jar");

    private final String type;

    public static ArtifactType of(String type) {
        return new ArtifactType(type);
    }

    private ArtifactType(String type) {
        this.type = type;
    }

    public String type() {
        return type;
    }

    @Override
    public String toString() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return Objects.equals(type, ((ArtifactType) o).type);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(type);
    }
}
