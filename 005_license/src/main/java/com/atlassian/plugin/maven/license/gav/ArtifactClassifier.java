/*
 * Wraps a classifier string as a value object, with shared constants for common classifiers;
 * equality, hashing and toString all rest on the wrapped string alone.
 */
package com.atlassian.plugin.maven.license.gav;

import java.util.Objects;

public class ArtifactClassifier {

    public static final ArtifactClassifier SOURCES = of("sources");
    public static final ArtifactClassifier JAVADOC = of("javadoc");
    public static final ArtifactClassifier NPM_SOURCES = of("npm-sources");
    public static final ArtifactClassifier BOM = of("bom");

    private final String classifier;

    /**
     * Always builds a new instance, so compare with equals rather than ==; for example
     * of("bom").equals(BOM) is true but of("bom") == BOM is false.
     */
    public static ArtifactClassifier of(String classifier) {
        return new ArtifactClassifier(classifier);
    }

    private ArtifactClassifier(String classifier) {
        this.classifier = classifier;
    }

    public String classifier() {
        return classifier;
    }

    @Override
    public String toString() {
        return classifier;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ArtifactClassifier that = (ArtifactClassifier) o;
        return Objects.equals(classifier, that.classifier);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(classifier);
    }
}
