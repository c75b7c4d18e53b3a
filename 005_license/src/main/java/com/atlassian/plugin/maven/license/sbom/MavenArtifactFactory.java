/*
 * Turns Maven coordinates into a resolved Maven artifact plus its project model, using the
 * artifact factory, resolver, repositories and project builder held as fields on the given mojo.
 * createAndResolve first checks the coordinates, then creates a compile-scope jar artifact. It
 * resolves that artifact against the local and remote repositories and, only if resolution
 * succeeds, builds its project from the repository. Each outcome is wrapped in a
 * MavenArtifactResolution, and callers only need isResolved to tell a usable result apart.
 * Failures are logged as warnings rather than thrown.
 */
package com.atlassian.plugin.maven.license.sbom;

import com.atlassian.plugin.maven.license.AbstractLicenseMojo;
import com.atlassian.plugin.maven.license.artifact.ArtifactResolutionRequestFactory;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.artifact.resolver.ArtifactResolutionResult;
import org.apache.maven.plugin.logging.Log;
import org.apache.maven.project.MavenProject;

/**
 * Factory for creating and resolving Maven artifacts.
 */
class MavenArtifactFactory {
    /**
     * Every artifact is created with this scope and MAVEN_TYPE, whatever the component's own
     * packaging is.
     */
    private static final String MAVEN_SCOPE = "compile";
    private static final String MAVEN_TYPE = "jar";

    private final AbstractLicenseMojo mojo;
    private final Log log;

    MavenArtifactFactory(AbstractLicenseMojo mojo) {
        this.mojo = mojo;
        this.log = mojo.getLog();
    }

    /**
     * Creates and resolves a Maven artifact.
     *
     * @param gav Maven coordinates
     * @return resolution result containing artifact and project, or an unresolved result if resolution fails
     */
    MavenArtifactResolution createAndResolve(MavenGav gav) {
        // The group id must be non-blank, but the artifact id and version are only checked for
        // null, so blank strings still reach the factory.
        if (!gav.hasGroupId() || gav.artifactId() == null || gav.version() == null) {
            return MavenArtifactResolution.invalid();
        }

        try {
            Artifact mavenArtifact = mojo.artifactFactory.createArtifact(
                    gav.groupId(),
                    gav.artifactId(),
                    gav.version(),
                    MAVEN_SCOPE,
                    MAVEN_TYPE);

            // An unsuccessful result is returned as notFound below; exceptions thrown by the
            // resolver fall to the catch block.
            ArtifactResolutionResult result = mojo.artifactResolver.resolve(
                    ArtifactResolutionRequestFactory
                            .withRepositories(mojo.localRepository, mojo.remoteRepositories)
                            .create(mavenArtifact));

            if (!result.isSuccess()) {
                log.warn("Artifact not found in Maven repositories: " + gav.toCoordinateString());
                return MavenArtifactResolution.notFound(mavenArtifact);
            }

            MavenProject project = mojo.mavenProjectBuilder.buildFromRepository(
                    mavenArtifact,
                    mojo.remoteRepositories,
                    mojo.localRepository,
                    true);

            return MavenArtifactResolution.success(mavenArtifact, project);

        } catch (Exception e) {
            log.warn("Failed to create Maven artifact for " + gav.toCoordinateString() + ": " + e.getMessage());
            return MavenArtifactResolution.error();
        }
    }

    /**
     * Result of Maven artifact resolution.
     */
    static final class MavenArtifactResolution {
        /**
         * True for both success and notFound; false for error and invalid.
         */
        private final boolean valid;
        private final Artifact artifact;
        private final MavenProject project;

        private MavenArtifactResolution(boolean valid, Artifact artifact, MavenProject project) {
            this.valid = valid;
            this.artifact = artifact;
            this.project = project;
        }

        static MavenArtifactResolution success(Artifact artifact, MavenProject project) {
            return new MavenArtifactResolution(true, artifact, project);
        }

        static MavenArtifactResolution notFound(Artifact artifact) {
            // Keeps the artifact but has no project, so isResolved is false even though valid is
            // true.
            return new MavenArtifactResolution(true, artifact, null);
        }

        /**
         * error and invalid build identical state; they differ only in the name used at the call
         * site.
         */
        static MavenArtifactResolution error() {
            return new MavenArtifactResolution(false, null, null);
        }

        static MavenArtifactResolution invalid() {
            return new MavenArtifactResolution(false, null, null);
        }

        /**
         * All three parts are required. For example, notFound gives valid=true, an artifact and
         * project=null, so the result is false.
         */
        boolean isResolved() {
            return valid && artifact != null && project != null;
        }

        Artifact getArtifact() {
            return artifact;
        }

        MavenProject getProject() {
            return project;
        }
    }
}
