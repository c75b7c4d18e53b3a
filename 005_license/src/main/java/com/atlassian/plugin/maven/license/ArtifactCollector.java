/*
 * Gathers the artifacts whose licenses are checked from three sources: the Maven dependencies of
 * the reactor modules, an optional non-Maven properties file and optional package.json files.
 * Reactor dependencies are filtered by module license scope, dependency-trail exclusions, Maven
 * scope and snapshot status, then de-duplicated. A NestedArtifactResolver then expands them, and
 * each result is wrapped as MavenArtifactDetails. Configuration is read from the mojo's public
 * fields on every call, except the two scope sets, which are fixed at construction.
 */
package com.atlassian.plugin.maven.license;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.project.MavenProject;

final class ArtifactCollector {

    private final AbstractLicenseMojo mojo;
    private final Set<String> ignoredLicenseScopes;
    private final Set<String> ignoredMavenScopes;
    private final PackageJsonArtifactResolver packageJsonResolver;

    ArtifactCollector(
            AbstractLicenseMojo mojo, Set<String> ignoredLicenseScopes, Set<String> ignoredMavenScopes) {
        this.mojo = mojo;
        this.ignoredLicenseScopes = ignoredLicenseScopes;
        this.ignoredMavenScopes = ignoredMavenScopes;
        this.packageJsonResolver = new PackageJsonArtifactResolver();
    }

    /**
     * The resolver receives the filtered dependency list. Each NestedArtifact it returns keeps its
     * path, and its project model is built only when the supplier is invoked.
     */
    List<ArtifactWrapper> collectNestedArtifacts(NestedArtifactResolver nestedResolver) {
        return nestedResolver.resolve(dependencies()).stream()
                .map(this::toArtifactDetails)
                .collect(Collectors.toList());
    }

    /**
     * A null file setting yields an empty list; otherwise the parsed entries are copied into a new
     * ArrayList.
     */
    List<ArtifactWrapper> collectNonMavenArtifacts() throws IOException, NonMavenPropertiesException {
        if (mojo.nonMavenDependenciesFile == null) {
            return Collections.emptyList();
        }
        return loadNonMavenArtifacts();
    }

    List<ArtifactWrapper> collectPackageJsonArtifacts() {
        if (mojo.packageJsonFilesPaths == null) {
            return Collections.emptyList();
        }
        return streamPackageJsonPaths()
                .flatMap(path -> packageJsonResolver.resolveFromPath(path).stream())
                .collect(Collectors.toList());
    }

    /**
     * distinct() drops an artifact reached through several modules, comparing by Artifact
     * equality, and keeps the first occurrence in module order.
     */
    List<Artifact> dependencies() {
        return streamReactorProjects()
                .filter(this::isNotIgnoredScope)
                .flatMap(this::projectArtifacts)
                .distinct()
                .collect(Collectors.toList());
    }

    private MavenArtifactDetails toArtifactDetails(NestedArtifact nested) {
        Supplier<MavenProject> projectSupplier = () -> buildProject(nested.artifact());
        // Scopes come from the mojo's comma-separated string, split on commas with no trimming.
        String[] scopes = mojo.ignoredMavenScopes.split(",");
        return new MavenArtifactDetails(nested.artifact(), nested.path(), projectSupplier, scopes);
    }

    private List<ArtifactWrapper> loadNonMavenArtifacts() throws IOException, NonMavenPropertiesException {
        File file = new File(mojo.nonMavenDependenciesFile);
        return new ArrayList<>(NonMavenProperties.parse(file));
    }

    private Stream<MavenProject> streamReactorProjects() {
        return mojo.reactorProjects.stream();
    }

    /**
     * Modules without a license.scope property are always kept. Otherwise the property's string
     * form must be absent from the ignored set; for example, license.scope=test is dropped when
     * the set holds "test".
     */
    private boolean isNotIgnoredScope(MavenProject project) {
        Object scopeProp = project.getModel().getProperties().get("license.scope");
        if (scopeProp == null) {
            return true;
        }
        return !ignoredLicenseScopes.contains(scopeProp.toString());
    }

    private Stream<Artifact> projectArtifacts(MavenProject project) {
        Set<Artifact> artifacts = project.getArtifacts();
        return filterArtifacts(artifacts).stream();
    }

    private List<Artifact> filterArtifacts(Set<Artifact> artifacts) {
        // Parsed once per module, not once per artifact.
        Set<String> ignoredTrees = parseIgnoredTrees();
        return artifacts.stream()
                .filter(a -> !isInIgnoredTree(a, ignoredTrees))
                .filter(a -> !ignoredMavenScopes.contains(a.getScope()))
                .filter(a -> !a.isSnapshot())
                .collect(Collectors.toList());
    }

    private Set<String> parseIgnoredTrees() {
        if (mojo.ignoredArtifactsTrees == null) {
            return Collections.emptySet();
        }
        return new HashSet<>(Arrays.asList(mojo.ignoredArtifactsTrees.split(",")));
    }

    /**
     * The dependency trail lists the ancestors leading to the artifact, so one ignored ancestor
     * excludes the whole subtree. A null trail or an empty ignore set keeps the artifact.
     */
    private boolean isInIgnoredTree(Artifact artifact, Set<String> ignored) {
        @SuppressWarnings("unchecked")
        List<String> trail = artifact.getDependencyTrail();
        if (trail == null || ignored.isEmpty()) {
            return false;
        }
        return trail.stream().anyMatch(entry -> matchesIgnoredGroup(entry, ignored));
    }

    /**
     * Entries with fewer than four colon-separated parts never match. For
     * "org.example:example-core:jar:1.0" the key looked up is "org.example:example-core".
     */
    private boolean matchesIgnoredGroup(String entry, Set<String> ignored) {
        String[] parts = entry.split(":");
        if (parts.length < 4) {
            return false;
        }
        return ignored.contains(parts[0] + ":" + parts[1]);
    }

    private Stream<String> streamPackageJsonPaths() {
        List<?> paths = mojo.packageJsonFilesPaths;
        return paths.stream().map(Object::toString);
    }

    /**
     * Any failure from the project builder is rethrown unchecked with the artifact id. It
     * therefore surfaces from the supplier's get call, not from collectNestedArtifacts.
     */
    private MavenProject buildProject(Artifact artifact) {
        try {
            return mojo.mavenProjectBuilder.buildFromRepository(
                    artifact, mojo.remoteRepositories, mojo.localRepository, true);
        } catch (Exception e) {
            throw new RuntimeException("Failed to build project for artifact: " + artifact.getId(), e);
        }
    }
}
