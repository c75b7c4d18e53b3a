package com.atlassian.plugin.maven.license.sources.other;

import com.atlassian.plugin.maven.license.ArtifactWrapper;
import com.atlassian.plugin.maven.license.sources.SourcePublisher;

import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dummy Publisher implementation for unsupported package managers
 * This publisher does not have the functionality to publish anything.
 */
public class OtherSourcePublisher implements SourcePublisher
{

    private static final Logger logger = LoggerFactory.getLogger(OtherSourcePublisher.class);

    @Override
    public boolean canHandle(ArtifactWrapper artifact)
    {
        // Always true, so this publisher accepts any artifact. If it is asked before a more
        // specific publisher, it takes that publisher's artifacts.
        return true;
    }

    @Override
    public void publish(ArtifactWrapper artifact, Path file)
    {
        logger.warn("No suitable method to publish the artifact {} as it uses an unsupported package manager", artifact.gav());
    }
}
