/*
 * Builds Maven artifact resolution requests that all use one local repository and one list of
 * remote repositories. Both are fixed when the factory is made through withRepositories, and
 * create wraps each artifact in a request carrying them.
 */
package com.atlassian.plugin.maven.license.artifact;

import java.util.List;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.artifact.repository.ArtifactRepository;
import org.apache.maven.artifact.resolver.ArtifactResolutionRequest;

/**
 * Factory class used to build {@link ArtifactResolutionRequest}s
 */
public final class ArtifactResolutionRequestFactory {
    private final ArtifactRepository localRepository;
    private final List<ArtifactRepository> remoteRepositories;

    public static ArtifactResolutionRequestFactory withRepositories(
            ArtifactRepository localRepository, List<ArtifactRepository> remoteRepositories) {
        return new ArtifactResolutionRequestFactory(localRepository, remoteRepositories);
    }

    private ArtifactResolutionRequestFactory(
            ArtifactRepository localRepository, List<ArtifactRepository> remoteRepositories) {
        this.localRepository = localRepository;
        this.remoteRepositories = remoteRepositories;
    }

    /**
     * Returns a new request on every call, with the artifact and the two repositories given to
     * withRepositories.
     */
    public ArtifactResolutionRequest create(Artifact artifact) {
        return new ArtifactResolutionRequest()
                .setArtifact(artifact)
                .setRemoteRepositories(remoteRepositories)
                .setLocalRepository(localRepository);
    }
}
