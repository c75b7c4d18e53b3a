/*
 * Accepts artifacts managed by NPM whose group is "other", checks that the given tarball file
 * exists, then passes the artifact's a and v values with the file to
 * NpmRegistry.publishPackageTarball. Failures from the check or from the registry reach the caller
 * as exceptions; on success the URI returned by the registry is only logged.
 */
package com.atlassian.plugin.maven.license.sources.npm;

import com.atlassian.plugin.maven.license.ArtifactWrapper;
import com.atlassian.plugin.maven.license.PackageManager;
import com.atlassian.plugin.maven.license.sources.SourcePublisher;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Publisher for NPM source artifacts.
 * Handles uploading source tarballs to NPM registries through the NpmRegistry interface.
 */
public class NpmSourcePublisher implements SourcePublisher {

    private static final Logger logger = LoggerFactory.getLogger(NpmSourcePublisher.class);
    private final NpmRegistry npmRegistry;

    public NpmSourcePublisher(NpmRegistry npmRegistry) {
        this.npmRegistry = npmRegistry;
    }

    @Override
    public boolean canHandle(ArtifactWrapper artifact) {
        // Both conditions must hold; calling equals on the constant means a null group gives false
        // instead of a NullPointerException.
        return artifact.packageManager() == PackageManager.NPM && "other".equals(artifact.gav().g());
    }

    @Override
    public void publish(ArtifactWrapper artifact, Path tarballFile) throws Exception {
        // Validate the tarball file exists
        validateTarballFile(tarballFile);

        // Let the NpmRegistry handle publishing
        URI uploadedUri = npmRegistry.publishPackageTarball(
            artifact.gav().a(),
            artifact.gav().v(),
            tarballFile
        );

        // The interface allows a null URI, and it is logged as is.
        logger.info("Successfully published NPM package from {} to {}", tarballFile, uploadedUri);
    }

    private void validateTarballFile(Path tarballFile) throws IOException {
        // A null path and a missing file both give IOException; a directory at that path passes,
        // since only existence is checked.
        if (tarballFile == null || !tarballFile.toFile().exists()) {
            throw new IOException("Tarball file does not exist: " + tarballFile);
        }
    }
}
