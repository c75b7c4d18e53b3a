package com.atlassian.plugin.maven.license.sources;

import com.atlassian.plugin.maven.license.ArtifactWrapper;
import com.atlassian.plugin.maven.license.gav.ArtifactClassifier;
import com.atlassian.plugin.maven.license.gav.ArtifactType;

import java.nio.file.Path;
import java.util.Optional;

/**
 * Finds and downloads the source artifact of one kind of package.
 */
public interface SourceResolver {

    boolean canHandle(ArtifactWrapper artifact);

    Optional<Path> downloadSource(ArtifactWrapper artifact);

    ArtifactClassifier getSourceClassifier();

    ArtifactType getSourceType();

    /**
     * The line naming the source artifact in resolved-sources.txt.
     */
    String getManifestId(ArtifactWrapper artifact);

    boolean existsInAnyRepository(ArtifactWrapper artifact);
}
