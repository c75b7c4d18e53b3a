/*
 * Finds npm package sources. downloadSource checks that the artifact's group is "other" and its
 * package manager is NPM, then asks NpmRegistry to fetch name@version into a temp directory
 * obtained once when the resolver is built. A null path or any exception becomes an empty Optional
 * with a warning, so downloadSource does not throw. existsInAnyRepository asks the registry for
 * the tarball URI instead of downloading anything. The classifier, type and manifest id describe
 * the downloaded file as npm sources in .tgz form.
 */
package com.atlassian.plugin.maven.license.sources.npm;

import com.atlassian.plugin.maven.license.ArtifactWrapper;
import com.atlassian.plugin.maven.license.GAV;
import com.atlassian.plugin.maven.license.PackageManager;
import com.atlassian.plugin.maven.license.gav.ArtifactClassifier;
import com.atlassian.plugin.maven.license.gav.ArtifactType;
import com.atlassian.plugin.maven.license.sources.SourceResolver;
import com.atlassian.plugin.maven.license.util.FileUtils;

import java.net.URI;
import java.nio.file.Path;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NpmSourceResolver implements SourceResolver {
    private static final Logger logger = LoggerFactory.getLogger(NpmSourceResolver.class);
    private final NpmRegistry registry;
    /**
     * Shared by every download made through this instance, so tarballs of different packages end
     * up side by side.
     */
    private final Path tempDirectory;

    public NpmSourceResolver(NpmRegistry npmRegistry) {
        this.registry = npmRegistry;
        this.tempDirectory = FileUtils.createTempDir("npm-source-handler").toPath();
    }

    @Override
    public boolean canHandle(ArtifactWrapper artifact) {
        return artifact.packageManager() == PackageManager.NPM && "other".equals(artifact.gav().g());
    }

    @Override
    public Optional<Path> downloadSource(ArtifactWrapper artifact) {
        // The same two conditions canHandle tests, rechecked so that a direct call with another
        // artifact logs an error and returns empty instead of running npm.
        if (!validateGroupId(artifact)) {
            return Optional.empty();
        }

        if (!validatePackageManager(artifact)) {
            return Optional.empty();
        }

        GAV gav = artifact.gav();
        String packageName = gav.a();
        String version = gav.v();

        try {
            Path downloadedFile = registry.downloadPackageTarball(packageName, version, tempDirectory);
            // DefaultNpmRegistry throws rather than returning null, but the interface allows null,
            // so both outcomes are handled.
            if (downloadedFile == null) {
                logger.warn("Failed to download NPM tarball {}@{}", packageName, version);
                return Optional.empty();
            }

            logger.debug("Downloaded NPM tarball for {}@{} to {}", packageName, version, downloadedFile);
            return Optional.of(downloadedFile);

        } catch (Exception ex) {
            logger.warn("Failed to download NPM tarball {}@{}: {}", packageName, version, ex.getMessage(), ex);
            return Optional.empty();
        }
    }

    private boolean validateGroupId(ArtifactWrapper artifact) {
        GAV gav = artifact.gav();
        if (!"other".equals(gav.g())) {
            logger.error("Invalid groupId for NPM package {}@{}. Expected 'other', but got '{}'. " +
                    "NPM packages must use 'other' as groupId.",
                    gav.a(), gav.v(), gav.g());
            return false;
        }
        return true;
    }

    private boolean validatePackageManager(ArtifactWrapper artifact) {
        if (artifact.packageManager() != PackageManager.NPM) {
            logger.error("Invalid packageManager for artifact {}. Expected 'npm', but got '{}'. " +
                            "This handler only supports NPM packages.",
                    artifact.gav(), artifact.packageManager());
            return false;
        }
        return true;
    }

    @Override
    public ArtifactClassifier getSourceClassifier() {
        return ArtifactClassifier.NPM_SOURCES;
    }

    @Override
    public ArtifactType getSourceType() {
        return ArtifactType.TGZ;
    }

    @Override
    public String getManifestId(ArtifactWrapper artifact) {
        GAV gav = artifact.gav();
        // "react" 18.0.0 gives "npm:react:18.0.0:npm-sources"; scoped names are inserted
        // unencoded, as in "npm:@babel/core:7.20.0:npm-sources".
        return String.format("npm:%s:%s:npm-sources", gav.a(), gav.v());
    }

    @Override
    public boolean existsInAnyRepository(ArtifactWrapper artifact) {
        // With DefaultNpmRegistry, a non-200 status, a missing dist.tarball or an I/O error all
        // give null, so any of them counts as absent.
        URI uri = registry.resolveTarballUri(artifact.gav().a(), artifact.gav().v());
        return uri != null;
    }
}
