/*
 * Routes source work to pluggable resolvers and publishers. filter decides which artifacts need
 * sources, and getSourceArtifactFor turns a binary artifact into its source counterpart. The
 * download, lookup and manifest calls then pass that source artifact to the first resolver that
 * accepts it. List order is priority, and a lookup with no match throws IllegalStateException.
 */
package com.atlassian.plugin.maven.license.sources;

import com.atlassian.plugin.maven.license.AbstractLicenseMojo;
import com.atlassian.plugin.maven.license.ArtifactWrapper;
import com.atlassian.plugin.maven.license.ArtifactWrapperFactory;
import com.atlassian.plugin.maven.license.CompositeLicenseOps;
import com.atlassian.plugin.maven.license.LicenseRepo;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import org.apache.maven.project.MavenProject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds, downloads and deploys the sources of artifacts whose licence requires them. Each call
 * goes to the first resolver or publisher that can handle the artifact; the catch-all ones come
 * last in the lists.
 */
public class SourceManager {
    private static final Logger logger = LoggerFactory.getLogger(SourceManager.class);

    /**
     * The mojo supplies the current project, and repo decides which licences require sources.
     */
    private final AbstractLicenseMojo mojo;
    private final LicenseRepo repo;
    private final List<SourceResolver> resolvers;
    private final List<SourcePublisher> publishers;
    private final ArtifactWrapperFactory artifactWrapperFactory;

    public SourceManager(AbstractLicenseMojo mojo, LicenseRepo repo, List<SourceResolver> resolvers,
                         List<SourcePublisher> publishers, ArtifactWrapperFactory artifactWrapperFactory) {
        this.mojo = mojo;
        this.repo = repo;
        this.resolvers = resolvers;
        this.publishers = publishers;
        this.artifactWrapperFactory = artifactWrapperFactory;
    }

    public MavenProject getProject() {
        return mojo.project;
    }

    /**
     * Binary, non-pom artifacts whose licence is listed in license.sources.
     */
    public boolean filter(CompositeLicenseOps ops) {
        // An artifact with no licence gives an empty Optional and so never needs sources.
        return ops.artifact().isBinary() && !ops.artifact().isPom() && ops.license().filter(repo::requiresSource).isPresent();
    }

    public ArtifactWrapper getSourceArtifactFor(ArtifactWrapper binaryArtifact) {
        // Keeps the binary's GAV and package manager and swaps in the resolver's type and
        // classifier. With the Maven resolver, a jar becomes the jar with the sources classifier.
        SourceResolver resolver = resolverFor(binaryArtifact);
        return artifactWrapperFactory.getArtifactFor(binaryArtifact.gav(), resolver.getSourceType(),
                resolver.getSourceClassifier(), binaryArtifact.packageManager());
    }

    public Optional<Path> downloadSourceArtifact(ArtifactWrapper sourceArtifact) {
        return resolverFor(sourceArtifact).downloadSource(sourceArtifact);
    }

    /**
     * False when the publisher fails; the failure is logged.
     */
    public boolean deploySourceArtifact(ArtifactWrapper artifact, Path file) {
        // A missing publisher throws before the try, so it is not turned into false; only failures
        // inside publish are caught.
        SourcePublisher publisher = publishers.stream().filter(p -> p.canHandle(artifact)).findFirst()
                .orElseThrow(() -> new IllegalStateException("No publisher for " + artifact.gav()));
        try {
            publisher.publish(artifact, file);
            return true;
        } catch (Exception e) {
            // Because e comes after the two placeholders' arguments, SLF4J logs its stack trace as
            // well.
            logger.error("Failed to deploy {}: {}", artifact.gav(), e.getMessage(), e);
            return false;
        }
    }

    public String getManifestId(ArtifactWrapper sourceArtifact) {
        return resolverFor(sourceArtifact).getManifestId(sourceArtifact);
    }

    public boolean existsInAnyRepository(ArtifactWrapper sourceArtifact) {
        return resolverFor(sourceArtifact).existsInAnyRepository(sourceArtifact);
    }

    private SourceResolver resolverFor(ArtifactWrapper artifact) {
        // Both binary and source artifacts arrive here. The Maven resolver's canHandle looks only
        // at the package manager, so it takes both kinds of Maven artifact.
        return resolvers.stream().filter(r -> r.canHandle(artifact)).findFirst()
                .orElseThrow(() -> new IllegalStateException("No source resolver for " + artifact.gav()));
    }
}
