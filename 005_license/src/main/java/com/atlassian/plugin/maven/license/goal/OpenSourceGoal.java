/*
 * Collects source artifacts for the dependencies that SourceManager accepts, deploys each one when
 * asked, and records them all in a list file that is deployed too. For each selected entry,
 * downloadAndDeployArtifact fetches the matching source artifact, records any failure in a shared
 * list and returns a manifest id. Those ids become resolved-sources.txt, which is deployed under
 * the project's coordinates as a TXT artifact with the "sources" classifier. The gathered failures
 * then decide whether the build fails.
 */
package com.atlassian.plugin.maven.license.goal;

import com.atlassian.plugin.maven.license.ArtifactWrapper;
import com.atlassian.plugin.maven.license.ArtifactWrapperFactory;
import com.atlassian.plugin.maven.license.CompositeLicenseOps;
import com.atlassian.plugin.maven.license.GAV;
import com.atlassian.plugin.maven.license.PackageManager;
import com.atlassian.plugin.maven.license.gav.ArtifactClassifier;
import com.atlassian.plugin.maven.license.gav.ArtifactType;
import com.atlassian.plugin.maven.license.sources.SourceManager;
import com.atlassian.plugin.maven.license.util.FileUtils;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.project.MavenProject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class OpenSourceGoal {

    private static final Logger logger = LoggerFactory.getLogger(OpenSourceGoal.class);
    private final Collection<CompositeLicenseOps> licenses;
    private final SourceManager sourceManager;
    private final ArtifactWrapperFactory artifactWrapperFactory;

    public OpenSourceGoal(
            Collection<CompositeLicenseOps> licenses,
            SourceManager sourceManager,
            ArtifactWrapperFactory artifactWrapperFactory) {
        this.licenses = licenses;
        this.sourceManager = sourceManager;
        this.artifactWrapperFactory = artifactWrapperFactory;
    }

    public Iterable<Log> execute(boolean deploySources, boolean failOnMissingSources) throws MojoFailureException {
        List<String> sourcesFailures = new ArrayList<>();
        // The mapping step appends to sourcesFailures as a side effect, so that list is complete
        // only after collect finishes; Collection.stream is sequential, which the shared ArrayList
        // relies on.
        List<String> lines = licenses.stream()
                .filter(sourceManager::filter)
                .map(CompositeLicenseOps::artifact)
                .map(artifactWrapper ->
                        downloadAndDeployArtifact(deploySources, artifactWrapper, sourceManager, sourcesFailures))
                .collect(Collectors.toList());

        // Written into the project's build directory.
        File resolvedSourcesFile = new File(sourceManager.getProject().getBuild().getDirectory(), "resolved-sources.txt");
        FileUtils.writeLines(resolvedSourcesFile, lines);

        MavenProject project = sourceManager.getProject();
        // Remove -SNAPSHOT suffix from version for deployment
        GAV projectGav = new GAV(project.getGroupId(), project.getArtifactId(),
                project.getVersion().replace("-SNAPSHOT", ""));
        ArtifactWrapper sourcesTxtArtifact =
                artifactWrapperFactory.getArtifactFor(projectGav, ArtifactType.TXT, ArtifactClassifier.SOURCES,
                        PackageManager.MVN);

        // The list file is deployed even when deploySources is false.
        boolean isSuccess = sourceManager.deploySourceArtifact(sourcesTxtArtifact, resolvedSourcesFile.toPath());
        List<String> criticalFailures = new ArrayList<>();
        // A failed list deploy counts as critical and fails the build regardless of
        // failOnMissingSources.
        if (!isSuccess) {
            criticalFailures.add("Failed to deploy sources list file for " + projectGav);
        }

        logSummaryAndThrowIfNeeded(failOnMissingSources, sourcesFailures, criticalFailures);
        return List.of();
    }

    private static void logSummaryAndThrowIfNeeded(
            boolean shouldFailOnMissingSources, List<String> missingSourcesFailures, List<String> criticalFailures)
            throws MojoFailureException {

        // Per-artifact failures are checked first and fail the build only when the flag is set;
        // otherwise they are dropped here unlogged. For example, two missing downloads with the
        // flag off still end in "Sources have been deployed" if the list deploy succeeded.
        if (shouldFailOnMissingSources && !missingSourcesFailures.isEmpty()) {
            logger.error("Failed to deploy the following sources artifacts:\n{}", StringUtils.join(missingSourcesFailures, "\n"));
            throw new MojoFailureException("Failed to deploy the sources artifacts");
        }

        if (!criticalFailures.isEmpty()) {
            logger.error("Failed to deploy the following critical artifacts:\n{}", StringUtils.join(criticalFailures, "\n"));
            throw new MojoFailureException("Failed to deploy the sources artifacts");
        }

        logger.info("Sources have been deployed");
    }

    @Nonnull
    private static String downloadAndDeployArtifact(
            Boolean deploySources,
            ArtifactWrapper binaryArtifact,
            SourceManager sourceManager,
            List<String> failures) {
        // Resolves the source counterpart of the binary artifact, downloads it, deploys it only
        // when deploySources is true, and appends a message to failures for a missing download or
        // a failed deploy.
        ArtifactWrapper sourceArtifact = sourceManager.getSourceArtifactFor(binaryArtifact);
        Optional<Path> downloadedArtifact = sourceManager.downloadSourceArtifact(sourceArtifact);
        logger.debug("The SourceManager.downloadSourceArtifact returned {}", downloadedArtifact);

        if (downloadedArtifact.isPresent()) {
            logger.info("Downloaded sources file for {}", sourceArtifact.gav());
            if (deploySources) {
                boolean isSuccess = sourceManager.deploySourceArtifact(sourceArtifact, downloadedArtifact.get());
                if (!isSuccess) {
                    failures.add("Failed to deploy sources artifact for " + sourceArtifact.gav());
                }
            } else {
                logger.info("Would deploy {}, but deploySources=false.", sourceArtifact.gav());
            }
        } else {
            // A missing download is recorded as a failure even when deploySources is false, so
            // failOnMissingSources can fail a run that deploys no per-artifact sources.
            logger.warn("Could not find sources file for {}", sourceArtifact.gav());
            failures.add("Failed to download sources artifact for " + sourceArtifact.gav());
        }

        // The manifest id is returned for every artifact, including those whose sources could not
        // be downloaded, so each selected artifact gets a line in the list file.
        return sourceManager.getManifestId(sourceArtifact);
    }
}
