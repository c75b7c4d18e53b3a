/*
 * Fallback source resolver that takes on every artifact and resolves nothing. Downloads come back
 * empty and repository checks return false, and each of them logs the artifact's GAV. The source
 * classifier and type are both the fixed value "undefined".
 */
package com.atlassian.plugin.maven.license.sources.other;

import com.atlassian.plugin.maven.license.ArtifactWrapper;
import com.atlassian.plugin.maven.license.gav.ArtifactClassifier;
import com.atlassian.plugin.maven.license.gav.ArtifactType;
import com.atlassian.plugin.maven.license.sources.SourceResolver;

import java.nio.file.Path;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dummy Resolver for unsupported package managers
 * This resolver does not have the functionality to get any sources.
 */
public class OtherSourceResolver implements SourceResolver
{

    private static final Logger logger = LoggerFactory.getLogger(OtherSourceResolver.class);

    @Override
    public boolean canHandle(ArtifactWrapper artifact)
    {
        // Returns true for every input, so any artifact offered to this resolver is accepted.
        return true;
    }

    @Override
    public Optional<Path> downloadSource(ArtifactWrapper artifact)
    {
        logger.warn("This artifact {} uses an unsupported package manager and its sources cannot be resolved.",
                artifact.gav());
        return Optional.empty();
    }

    @Override
    public ArtifactClassifier getSourceClassifier()
    {
        return ArtifactClassifier.of("undefined");
    }

    @Override
    public ArtifactType getSourceType()
    {
        return ArtifactType.of("undefined");
    }

    @Override
    public String getManifestId(ArtifactWrapper artifact)
    {
        // The id is the BOM string with "unsupported:" in front, so a BOM string X becomes
        // "unsupported:X".
        return "unsupported:" + artifact.bomString();
    }

    @Override
    public boolean existsInAnyRepository(ArtifactWrapper artifact)
    {
        logger.error("This artifact {} uses an unsupported package manager and its sources cannot be checked in any repository.",
                artifact.gav());
        // Logged at error level, unlike the warning for downloads, and the answer is always false.
        return false;
    }
}
