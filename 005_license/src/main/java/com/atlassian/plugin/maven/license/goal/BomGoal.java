/*
 * Writes a CSV bill of materials with one row per license entry, attaches the file to the build
 * under the "bom" classifier, and can also deploy it under the project's coordinates.
 * formatBomLine turns each CompositeLicenseOps into a row. The rows are sorted and written after a
 * fixed header, and that same file is what gets attached and deployed.
 */
package com.atlassian.plugin.maven.license.goal;

import com.atlassian.plugin.maven.license.ArtifactWrapper;
import com.atlassian.plugin.maven.license.ArtifactWrapperFactory;
import com.atlassian.plugin.maven.license.BuildManager;
import com.atlassian.plugin.maven.license.CompositeLicenseOps;
import com.atlassian.plugin.maven.license.GAV;
import com.atlassian.plugin.maven.license.License;
import com.atlassian.plugin.maven.license.PackageManager;
import com.atlassian.plugin.maven.license.gav.ArtifactClassifier;
import com.atlassian.plugin.maven.license.gav.ArtifactType;
import com.atlassian.plugin.maven.license.sources.SourceManager;
import com.atlassian.plugin.maven.license.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.annotation.Nonnull;

import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.project.MavenProject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class BomGoal {

    private static final Logger logger = LoggerFactory.getLogger(BomGoal.class);
    private final Collection<CompositeLicenseOps> licenses;
    private final BuildManager buildManager;
    private final SourceManager sourceManager;
    private final ArtifactWrapperFactory artifactWrapperFactory;

    public BomGoal(
            Collection<CompositeLicenseOps> licenses,
            BuildManager buildManager,
            SourceManager sourceManager,
            ArtifactWrapperFactory artifactWrapperFactory) {
        this.licenses = licenses;
        this.buildManager = buildManager;
        this.sourceManager = sourceManager;
        this.artifactWrapperFactory = artifactWrapperFactory;
    }

    /**
     * A failed deploy throws only when failOnMissingSources is also true; otherwise execution
     * carries on to the "Bom created" log and returns an empty log list.
     */
    public Iterable<Log> execute(File bomFilepath, boolean deployBom, boolean failOnMissingSources) throws MojoFailureException {

        // Sorting whole lines case-insensitively orders rows by component name first, with the
        // remaining columns breaking ties.
        var dataLines = licenses.stream().map(BomGoal::formatBomLine).sorted(String.CASE_INSENSITIVE_ORDER).toList();

        var lines = new ArrayList<String>();
        lines.add("Component, GAV, License, URL, Scope, Path");
        lines.addAll(dataLines);

        FileUtils.writeLines(bomFilepath, lines);

        // The file is attached whether or not deployBom is set.
        buildManager.attach(ArtifactClassifier.BOM, ArtifactType.CSV, bomFilepath);

        if (deployBom) {
            MavenProject project = sourceManager.getProject();
            // Every "-SNAPSHOT" occurrence is removed from the version, so "2.1.0-SNAPSHOT" is
            // deployed as "2.1.0".
            GAV projectGav = new GAV(project.getGroupId(), project.getArtifactId(),
                    project.getVersion().replace("-SNAPSHOT", ""));
            ArtifactWrapper bomCsvArtifact =
                    artifactWrapperFactory.getArtifactFor(projectGav, ArtifactType.CSV, ArtifactClassifier.BOM,
                            PackageManager.MVN);

            boolean isSuccess = sourceManager.deploySourceArtifact(bomCsvArtifact, bomFilepath.toPath());
            if (!isSuccess && failOnMissingSources) {
                logger.error("Failed to deploy the following artifacts:\nFailed to deploy BOM file for {}", projectGav);
                throw new MojoFailureException("Failed to deploy the artifacts");
            }
        }

        logger.info("Bom created {}", bomFilepath.getPath());
        return List.of();
    }

    @Nonnull
    private static String formatBomLine(CompositeLicenseOps ops) {
        var artifact = ops.artifact();

        var name = sanitize(artifact.name());
        var bomString = sanitize(artifact.bomString());

        // Entries without a license get the literal UNKNOWN in the license column.
        var licenseName = ops.license().map(l -> sanitize(l.name())).orElse("UNKNOWN");

        // The URL comes from the license if it has one, else from the artifact, else it is an
        // empty string.
        var url = ops.license().flatMap(License::url).orElseGet(() -> artifact.url().orElse(""));
        url = sanitize(url);

        // Binary artifacts always show "binary" instead of their declared scope; path elements are
        // joined with "/".
        var scope = artifact.isBinary() ? "binary" : sanitize(artifact.scope());
        var path = sanitize(artifact.path().mkString("/"));

        return String.join(",", name, bomString, licenseName, url, scope, path);
    }

    private static String sanitize(String value) {
        // Missing values become empty; commas are replaced so they don't break the CSV columns
        return value == null ? "" : value.replaceAll(",", " - ");
    }
}
