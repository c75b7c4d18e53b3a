/*
 * Builds `ArtifactWrapper`s. Maven coordinates become `MavenArtifactDetails` bound to the project
 * given here or per call, with no path. npm and other packages become `NonMavenArtifact`s under
 * the group "other".
 */
package com.atlassian.plugin.maven.license;

import com.atlassian.plugin.maven.license.gav.ArtifactClassifier;
import com.atlassian.plugin.maven.license.gav.ArtifactType;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.artifact.factory.ArtifactFactory;
import org.apache.maven.project.MavenProject;

/**
 * Wraps Maven artifacts with the given project's details, and npm or other packages as non-Maven
 * artifacts.
 */
public class DefaultArtifactWrapperFactory implements ArtifactWrapperFactory {
    /**
     * An empty ignore list makes `MavenArtifactDetails.isBinary` true for every scope.
     */
    private static final String[] NO_IGNORED_SCOPES = new String[0];
    /**
     * Passed as the second argument of every `NonMavenArtifact` built here.
     */
    private static final String BINARY = "binary";

    private final MavenProject project;
    private final ArtifactFactory artifactFactory;

    public DefaultArtifactWrapperFactory(MavenProject project, ArtifactFactory artifactFactory) {
        this.project = project;
        this.artifactFactory = artifactFactory;
    }

    @Override
    public ArtifactWrapper getArtifactFor(GAV gav, ArtifactType type, ArtifactClassifier classifier, PackageManager packageManager) {
        // Only MVN goes through Maven's artifact factory, using the type and classifier. NPM and
        // OTHER keep the GAV as given, and type and classifier are not used.
        if (packageManager == PackageManager.MVN) {
            Artifact artifact = artifactFactory.createArtifactWithClassifier(gav.g(), gav.a(), gav.v(), type.type(), classifier.classifier());
            // The wrapper gets this factory's project, not one built for the artifact.
            return ofMaven(artifact, project);
        }
        return new NonMavenArtifact(gav, BINARY, packageManager);
    }

    @Override
    public ArtifactWrapper ofMaven(Artifact artifact, MavenProject project) {
        return ofMaven(artifact, project, NO_IGNORED_SCOPES);
    }

    @Override
    public ArtifactWrapper ofMaven(Artifact artifact, MavenProject project, String[] ignoredScope) {
        // The supplier returns the already built project, so the lazy lookup in
        // `MavenArtifactDetails` never builds anything. An empty path marks a top-level artifact.
        return new MavenArtifactDetails(artifact, GavPath.empty(), () -> project, ignoredScope);
    }

    @Override
    public ArtifactWrapper ofNpm(Artifact artifact) {
        // The Maven groupId is dropped for "other", so `GAV.getName` yields just the artifactId.
        return new NonMavenArtifact(new GAV("other", artifact.getArtifactId(), artifact.getVersion()), BINARY, PackageManager.NPM);
    }

    @Override
    public ArtifactWrapper ofOther(Artifact artifact) {
        return new NonMavenArtifact(new GAV("other", artifact.getArtifactId(), artifact.getVersion()), BINARY, PackageManager.OTHER);
    }
}
