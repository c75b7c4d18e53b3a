/*
 * Wraps a packaging name in a small value object, built only through of. The constants cover csv,
 * txt, tgz and jar, and each call to of creates a new instance.
 */
package com.atlassian.plugin.maven.license.gav;

/**
 * A Maven artifact type (packaging).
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
}
