package com.atlassian.plugin.maven.license.sources;

import com.atlassian.plugin.maven.license.ArtifactWrapper;

import java.nio.file.Path;

/**
 * Deploys a file as the given artifact.
 */
public interface SourcePublisher {

    boolean canHandle(ArtifactWrapper artifact);

    void publish(ArtifactWrapper artifact, Path file) throws Exception;
}
