/*
 * Builds on-disk fixtures for license mojo tests: a "licenses" directory that commit turns into a
 * local git repository on branch master, and a "work" directory for the mojo's inputs, clone and
 * reports. Tests write repository files with file, call commit once so every file lands in a
 * single commit, register dependencies with artifact, then call mojo to wire a mojo to that
 * repository and to one reactor project carrying the registered artifacts. read then fetches
 * whatever the mojo wrote under the work directory.
 */
package com.atlassian.plugin.maven.license;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.artifact.DefaultArtifact;
import org.apache.maven.artifact.handler.DefaultArtifactHandler;
import org.apache.maven.project.MavenProject;
import org.apache.maven.project.MavenProjectBuilder;

/**
 * A license repository as a local git repo (branch master) and a mojo over one reactor project.
 */
final class LicenseTestSupport {
    /**
     * Root of the license repository; files written here reach git only when commit runs.
     */
    final Path repo;
    final Path work;
    /**
     * Insertion-ordered, so the project sees artifacts in the order tests added them; an equal
     * artifact added twice is kept once.
     */
    final Set<Artifact> artifacts = new LinkedHashSet<>();

    LicenseTestSupport(Path dir) throws IOException {
        this.repo = Files.createDirectories(dir.resolve("licenses"));
        this.work = Files.createDirectories(dir.resolve("work"));
    }

    /**
     * Creates missing parent directories and replaces any existing file, then returns this so
     * setup calls chain.
     */
    LicenseTestSupport file(String path, String content) throws IOException {
        Path file = repo.resolve(path);
        Files.createDirectories(file.getParent());
        Files.writeString(file, content, StandardCharsets.UTF_8);
        return this;
    }

    /**
     * Returns the written path so a test can hand it straight to a mojo field.
     */
    Path workFile(String path, String content) throws IOException {
        Path file = work.resolve(path);
        Files.createDirectories(file.getParent());
        return Files.writeString(file, content, StandardCharsets.UTF_8);
    }

    void commit() throws Exception {
        git(repo, "init", "-q", "-b", "master");
        git(repo, "add", "-A");
        // The identity is passed inline with -c so the commit works without any global git
        // configuration.
        git(repo, "-c", "user.name=t", "-c", "user.email=t@example.org", "commit", "-q", "-m", "licenses");
    }

    /**
     * Output goes to the test console; a non-zero exit throws with the full command, so a failed
     * setup stops the test at once.
     */
    static void git(Path dir, String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of("git"));
        command.addAll(List.of(args));
        Process p = new ProcessBuilder(command).directory(dir.toFile()).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("git failed: " + command);
    }

    Artifact artifact(String g, String a, String scope, String type) {
        // The version is always "1.0" with no classifier, and the type also names the artifact
        // handler.
        Artifact artifact = new DefaultArtifact(g, a, "1.0", scope, type, null, new DefaultArtifactHandler(type));
        artifacts.add(artifact);
        return artifact;
    }

    /**
     * Binds the mojo to the repository and one reactor project; POMs built from the repository
     * declare the licence named in pomLicenses by artifactId.
     */
    <T extends AbstractLicenseMojo> T mojo(T mojo, Map<String, String> pomLicenses) {
        MavenProject project = new MavenProject();
        // The project receives the shared artifact set, so call mojo after every artifact call.
        project.setArtifacts(artifacts);
        // The clone path below sits under this build directory, so every mojo output ends up
        // inside work.
        project.getBuild().setDirectory(work.resolve("target").toString());
        mojo.project = project;
        mojo.reactorProjects = List.of(project);
        mojo.licenseRepositoryUrl = repo.toUri().toString();
        mojo.cloneRepositoryPath = work.resolve("target/license-cache").toString();
        mojo.resolveNestedArtifacts = false;
        mojo.ignoredLicenseScopes = "ignore,test";
        mojo.ignoredMavenScopes = "test";
        mojo.mergeNonMavenDependenciesWithSbom = true;
        mojo.mavenProjectBuilder = (MavenProjectBuilder) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {MavenProjectBuilder.class}, (proxy, method, args) -> {
                    MavenProject pom = new MavenProject();
                    // Lookup is by artifactId alone, so artifacts in different groups with the
                    // same artifactId get the same POM licence.
                    String name = pomLicenses.get(((Artifact) args[0]).getArtifactId());
                    if (name != null) {
                        org.apache.maven.model.License license = new org.apache.maven.model.License();
                        license.setName(name);
                        pom.getModel().addLicense(license);
                    }
                    return pom;
                });
        return mojo;
    }

    String read(String path) throws IOException {
        return Files.readString(work.resolve(path), StandardCharsets.UTF_8);
    }
}
