/*
 * Adapts a Maven artifact to `ArtifactWrapper`. Coordinates, scope, type, file and snapshot state
 * come from the artifact, while packaging, name, URL and licence come from its POM project. That
 * project is fetched through the supplier on first need and cached, so coordinate-only calls never
 * build it.
 */
package com.atlassian.plugin.maven.license;

import java.io.File;
import java.util.Arrays;
import java.util.Optional;
import java.util.function.Supplier;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.project.MavenProject;

/**
 * A Maven artifact with the details its POM project gives. The project is built on first use.
 */
public class MavenArtifactDetails implements ArtifactWrapper {

    private final Artifact artifact;
    private final GavPath path;
    private final Supplier<MavenProject> projectSupplier;
    private final String[] ignoredScopes;
    /**
     * Null until first needed, then filled by `project()`.
     */
    private MavenProject project;

    public MavenArtifactDetails(Artifact artifact, GavPath path, Supplier<MavenProject> projectSupplier, String[] ignoredScopes) {
        this.artifact = artifact;
        this.path = path;
        this.projectSupplier = projectSupplier;
        this.ignoredScopes = ignoredScopes;
    }

    private MavenProject project() {
        if (project == null) {
            // The supplier runs once unless it returns null, in which case the next call asks
            // again.
            project = projectSupplier.get();
        }
        return project;
    }

    @Override
    public String bomString() {
        // Gives "g:a:v:packaging", so this call builds the project if needed.
        return artifact.getGroupId() + ":" + artifact.getArtifactId() + ":" + artifact.getVersion() + ":" + project().getPackaging();
    }

    @Override
    public GAV gav() {
        return new GAV(artifact.getGroupId(), artifact.getArtifactId(), artifact.getVersion());
    }

    @Override
    public boolean isBinary() {
        // An artifact counts as binary unless its scope is ignored. A null scope is treated like
        // any other value.
        return !Arrays.asList(ignoredScopes).contains(scope());
    }

    @Override
    public boolean isPom() {
        return "pom".equals(artifact.getType());
    }

    /**
     * The licence name may come from an ancestor, but the URL is always this project's own.
     */
    @Override
    public Optional<License> license() {
        // The name comes from the nearest project with a licence, but the URL is this project's
        // site URL, and there is no expiry date.
        return resolveLicense(project()).map(l -> new License(l.getName(), project().getUrl(), null));
    }

    private static Optional<org.apache.maven.model.License> resolveLicense(MavenProject p) {
        if (p == null) {
            return Optional.empty();
        }
        // Walks up the parents until one declares licences and takes the first. If a project has
        // none and its parent has [MIT, Apache], the result is MIT, and with no ancestor licence
        // the result is empty.
        return p.getLicenses().isEmpty() ? resolveLicense(p.getParent()) : Optional.of(p.getLicenses().get(0));
    }

    @Override
    public String name() {
        // Falls back to the artifactId when the POM has no name.
        return Optional.ofNullable(project().getModel().getName()).orElse(artifact.getArtifactId());
    }

    @Override
    public GavPath path() {
        return path;
    }

    @Override
    public Optional<File> resolvedPath() {
        File file = artifact.getFile();
        // A set but missing file counts as unresolved.
        return file != null && file.exists() ? Optional.of(file) : Optional.empty();
    }

    @Override
    public String scope() {
        return artifact.getScope();
    }

    @Override
    public Optional<String> url() {
        return Optional.ofNullable(project().getUrl());
    }

    @Override
    public boolean isSnapshot() {
        return artifact.isSnapshot();
    }

    @Override
    public PackageManager packageManager() {
        return PackageManager.MVN;
    }

    @Override
    public Artifact getArtifact() {
        return artifact;
    }
}
