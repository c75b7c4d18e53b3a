/*
 * Maven side of source handling: a source artifact is the jar with the sources classifier.
 * Downloading forces a fresh resolution from the remote repositories. The existence check probes
 * the local repository, the license repository and the remote repositories, each through its own
 * wagon. getManifestId gives the group, artifact, version, type and classifier line used in the
 * resolved-sources manifest.
 */
package com.atlassian.plugin.maven.license.sources.mvn;

import com.atlassian.plugin.maven.license.AbstractLicenseMojo;
import com.atlassian.plugin.maven.license.ArtifactWrapper;
import com.atlassian.plugin.maven.license.PackageManager;
import com.atlassian.plugin.maven.license.Wagon;
import com.atlassian.plugin.maven.license.WagonFactory;
import com.atlassian.plugin.maven.license.gav.ArtifactClassifier;
import com.atlassian.plugin.maven.license.gav.ArtifactType;
import com.atlassian.plugin.maven.license.sources.SourceResolver;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.artifact.repository.ArtifactRepository;
import org.apache.maven.artifact.repository.MavenArtifactRepository;
import org.apache.maven.artifact.repository.layout.DefaultRepositoryLayout;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Maven artifacts: the sources jar, resolved through the build's repositories.
 */
public class MavenSourceResolver implements SourceResolver {
    private static final Logger logger = LoggerFactory.getLogger(MavenSourceResolver.class);

    private final AbstractLicenseMojo mojo;

    public MavenSourceResolver(AbstractLicenseMojo mojo) {
        this.mojo = mojo;
    }

    @Override
    public boolean canHandle(ArtifactWrapper artifact) {
        // Matches on the package manager alone, so binary jars and their source jars are both
        // handled here.
        return artifact.packageManager() == PackageManager.MVN;
    }

    /**
     * Resolves the artifact afresh from the remote repositories; empty when it can't be had.
     */
    @Override
    public Optional<Path> downloadSource(ArtifactWrapper artifact) {
        Artifact source = artifact.getArtifact();
        try {
            // resolveAlways resolves again even when a copy is already local. Any failure, such as
            // the artifact not existing remotely, is logged at warn and gives empty.
            mojo.artifactResolver.resolveAlways(source, mojo.remoteRepositories, mojo.localRepository);
        } catch (Exception e) {
            logger.warn("Could not resolve {}: {}", source.getId(), e.getMessage());
            return Optional.empty();
        }
        File file = source.getFile();
        // The file is checked after resolution, and a null or absent file also gives empty.
        return file != null && file.exists() ? Optional.of(file.toPath()) : Optional.empty();
    }

    @Override
    public ArtifactClassifier getSourceClassifier() {
        return ArtifactClassifier.SOURCES;
    }

    @Override
    public ArtifactType getSourceType() {
        return ArtifactType.JAR;
    }

    @Override
    public String getManifestId(ArtifactWrapper artifact) {
        Artifact source = artifact.getArtifact();
        // Example: the source of org.lgpl:lib:1.0 yields org.lgpl:lib:1.0:jar:sources, the line
        // the open-source test expects in the manifest.
        return artifact.gav() + ":" + source.getType() + ":" + source.getClassifier();
    }

    /**
     * Looks in the local repository, the license repository and the remote repositories, in that
     * order; a repository that can't be reached counts as not holding it.
     */
    @Override
    public boolean existsInAnyRepository(ArtifactWrapper artifact) {
        Artifact source = artifact.getArtifact();
        WagonFactory wagonFactory = new WagonFactory(mojo.wagonManager);
        List<ArtifactRepository> repositories = new ArrayList<>();
        repositories.add(mojo.localRepository);
        // The license repository is built here from repositoryId and repositoryUrl, with the
        // default layout and no update policies.
        repositories.add(new MavenArtifactRepository(mojo.repositoryId, mojo.repositoryUrl, new DefaultRepositoryLayout(), null, null));
        repositories.addAll(mojo.remoteRepositories);
        // anyMatch stops at the first repository holding the artifact, so later repositories are
        // not contacted.
        return repositories.stream().anyMatch(repo -> {
            try {
                // Uses a fresh wagon per repository, disconnected in finally whether exists
                // returns or throws.
                Wagon wagon = wagonFactory.apply(repo.getId(), repo.getUrl());
                try {
                    return wagon.exists(repo.pathOf(source));
                } finally {
                    wagon.disconnect();
                }
            } catch (Exception e) {
                // Logged only at debug, so unreachable repositories stay quiet in normal builds.
                logger.debug("Could not check {} in {}: {}", source.getId(), repo.getUrl(), e.getMessage());
                return false;
            }
        });
    }
}
