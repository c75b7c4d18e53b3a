/*
 * Exercises the bom, download, notice and open-source goals against a temporary license repository
 * built by LicenseTestSupport. licensed lays out and commits licence files for several Maven
 * artifacts and one non-Maven one, and mojo wires a goal to that repository. The open-source test
 * swaps the Maven artifact factory, resolver and wagon manager for proxies backed by local
 * folders, so deploying sources needs no network. Each test runs one goal and checks the files it
 * wrote.
 */
package com.atlassian.plugin.maven.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.artifact.DefaultArtifact;
import org.apache.maven.artifact.factory.ArtifactFactory;
import org.apache.maven.artifact.handler.DefaultArtifactHandler;
import org.apache.maven.artifact.manager.WagonManager;
import org.apache.maven.artifact.repository.ArtifactRepositoryPolicy;
import org.apache.maven.artifact.repository.MavenArtifactRepository;
import org.apache.maven.artifact.repository.layout.DefaultRepositoryLayout;
import org.apache.maven.artifact.resolver.ArtifactResolver;
import org.apache.maven.execution.DefaultMavenExecutionRequest;
import org.apache.maven.execution.DefaultMavenExecutionResult;
import org.apache.maven.execution.MavenSession;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.project.MavenProjectHelper;
import org.apache.maven.wagon.providers.file.FileWagon;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LicenseOutputGoalsTest {

    /**
     * Also used to count how often zeta's licence text appears in the notice.
     */
    private static final String TEXT = "Apache licence text";

    @TempDir
    Path dir;

    private LicenseTestSupport licensed() throws Exception {
        LicenseTestSupport t = new LicenseTestSupport(dir)
                .file("license.sources", "LGPL-2.1\n")
                .file("org/b/zeta/1.0/license.properties", "type=Apache-2.0\n")
                .file("org/b/zeta/1.0/license.txt", TEXT)
                .file("org/b/zeta/1.0/copyrights.txt", "Copyright 2020 Zeta Inc.\nCopyright 2021 Zeta Inc.")
                .file("org/a/Alpha/1.0/license.properties", "type=BSD,3-clause\n")
                .file("org/a/Alpha/1.0/license.txt", "BSD text")
                .file("org/c/gamma/1.0/license.properties", "type=Apache-2.0\n")
                .file("org/c/gamma/1.0/license.txt", "Apache   licence\ntext")
                .file("other/widget/1.2/license.properties", "type=MIT\nurl=https://w.example/a,b\n")
                .file("other/widget/1.2/license.txt", "MIT text");
        t.commit();
        t.artifact("org.b", "zeta", "compile", "jar");
        t.artifact("org.a", "Alpha", "compile", "jar");
        t.artifact("org.c", "beta", "compile", "jar");
        t.artifact("org.c", "gamma", "compile", "jar");
        return t;
    }

    private <T extends AbstractLicenseMojo> T mojo(LicenseTestSupport t, T mojo) throws Exception {
        t.mojo(mojo, Map.of());
        // widget--1.2 names the non-Maven dependency by artifact and version, and the scope key
        // gives it scope test, which then shows in its bom row.
        mojo.nonMavenDependenciesFile = t.workFile("non-maven.properties", "widget--1.2.scope=test\n").toString();
        return mojo;
    }

    @Test
    void bomListsSortedSanitisedRowsAndAttachesTheFile() throws Exception {
        LicenseTestSupport t = licensed();
        List<Object[]> attached = new ArrayList<>();
        LicenseBomMojo mojo = mojo(t, new LicenseBomMojo());
        // The proxy records the arguments of every helper call and returns null; only the first
        // call is checked.
        mojo.projectHelper = (MavenProjectHelper) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {MavenProjectHelper.class}, (proxy, method, args) -> attached.add(args));
        mojo.bomFile = t.work.resolve("target/bom.csv").toFile();

        mojo.execute();

        // Rows are sorted by component. Commas inside values become " - ", so BSD,3-clause reads
        // BSD - 3-clause and widget's URL changes the same way. beta, having no files, shows
        // UNKNOWN, and Maven rows take the scope binary.
        assertEquals(List.of("Component, GAV, License, URL, Scope, Path",
                "Alpha,org.a:Alpha:1.0:jar,BSD - 3-clause,,binary,",
                "beta,org.c:beta:1.0:jar,UNKNOWN,,binary,",
                "gamma,org.c:gamma:1.0:jar,Apache-2.0,,binary,",
                "widget,other:widget:1.2:test,MIT,https://w.example/a - b,test,",
                "zeta,org.b:zeta:1.0:jar,Apache-2.0,,binary,"), Files.readAllLines(mojo.bomFile.toPath()));
        // Arguments 1 to 3 of the first call are the type csv, the classifier bom and the file;
        // the project argument at index 0 is skipped.
        assertEquals(List.of("csv", "bom", mojo.bomFile), List.of(attached.get(0)).subList(1, 4));
    }

    @Test
    void downloadWritesOneTextPerLicensedArtifact() throws Exception {
        LicenseTestSupport t = licensed();
        LicenseDownloadMojo mojo = mojo(t, new LicenseDownloadMojo());
        mojo.downloadDirectory = t.work.resolve("texts").toFile();

        mojo.execute();

        // beta has no text, so it gets no file. Maven names join group, artifact and version with
        // --, while the non-Maven name has only artifact and version.
        assertEquals(List.of("org.a--Alpha--1.0.txt", "org.b--zeta--1.0.txt", "org.c--gamma--1.0.txt", "widget--1.2.txt"),
                List.of(mojo.downloadDirectory.list()).stream().sorted().toList());
        assertEquals("MIT text", t.read("texts/widget--1.2.txt"));
    }

    @Test
    void noticeGroupsEqualLicencesAndListsCopyrights() throws Exception {
        LicenseTestSupport t = licensed();
        LicenseNoticeMojo mojo = mojo(t, new LicenseNoticeMojo());
        mojo.noticeFile = t.work.resolve("NOTICE").toFile();

        mojo.execute();

        String notice = t.read("NOTICE");
        assertTrue(notice.contains("Component: org.b:zeta:1.0\nLicense: Apache-2.0\nCopyrights:\n    Copyright 2020 Zeta Inc.\n    Copyright 2021 Zeta Inc.\n"), notice);
        assertTrue(notice.contains("License name: Apache-2.0\nComponents:\n    org.b:zeta:1.0\n    org.c:gamma:1.0\n"), notice);
        // Splitting on a string that occurs once yields two parts, so length minus one counts
        // occurrences. The Apache-2.0 group and its text each appear once although two components
        // share that licence.
        assertEquals(1, notice.split("License name: Apache-2.0").length - 1, notice);
        assertEquals(1, notice.split(TEXT).length - 1, notice);
        // beta, having no licence, is left out of the notice entirely.
        assertFalse(notice.contains("org.c:beta"), notice);
    }

    @Test
    void openSourceDeploysTheSourcesOfLicencesThatNeedThemAndFailsWhenOneIsMissing() throws Exception {
        // Adds two LGPL artifacts, which need sources, and commits them. Only lib later gets a
        // sources file in the remote folder.
        LicenseTestSupport t = licensed()
                .file("org/lgpl/lib/1.0/license.properties", "type=LGPL-2.1\n")
                .file("org/lgpl/nosrc/1.0/license.properties", "type=LGPL-2.1\n");
        LicenseTestSupport.git(t.repo, "add", "-A");
        LicenseTestSupport.git(t.repo, "-c", "user.name=t", "-c", "user.email=t@example.org", "commit", "-q", "-m", "lgpl");
        t.artifact("org.lgpl", "lib", "compile", "jar");
        t.workFile("remote/lib-1.0-sources.jar", "sources");
        Path deployed = Files.createDirectories(dir.resolve("deployed"));
        LicenseOpenSourceMojo mojo = mojo(t, new LicenseOpenSourceMojo());
        mojo.project.setGroupId("org.sample");
        mojo.project.setArtifactId("app");
        mojo.project.setVersion("1.0-SNAPSHOT");
        // The publisher reads the session's user properties, so a session is needed even with an
        // empty request.
        mojo.session = new MavenSession(null, null, new DefaultMavenExecutionRequest(), new DefaultMavenExecutionResult());
        // Sources are deployed to a plain folder through its file URI, which FileWagon can read
        // and write.
        mojo.repositoryUrl = deployed.toUri().toString();
        mojo.repositoryId = "local";
        ArtifactRepositoryPolicy policy = new ArtifactRepositoryPolicy();
        mojo.localRepository = new MavenArtifactRepository("local", dir.resolve("m2").toUri().toString(), new DefaultRepositoryLayout(), policy, policy);
        mojo.remoteRepositories = List.of();
        ClassLoader loader = getClass().getClassLoader();
        // Builds a DefaultArtifact from the first five arguments, read as group, artifact,
        // version, type and classifier, whichever factory method is called.
        mojo.artifactFactory = (ArtifactFactory) Proxy.newProxyInstance(loader, new Class<?>[] {ArtifactFactory.class},
                (proxy, method, args) -> new DefaultArtifact((String) args[0], (String) args[1], (String) args[2], null,
                        (String) args[3], (String) args[4], new DefaultArtifactHandler((String) args[3])));
        // Resolves from the remote folder under work by artifact and version. A missing file
        // throws, which MavenSourceResolver turns into an empty download.
        mojo.artifactResolver = (ArtifactResolver) Proxy.newProxyInstance(loader, new Class<?>[] {ArtifactResolver.class},
                (proxy, method, args) -> {
                    Artifact a = (Artifact) args[0];
                    File file = t.work.resolve("remote/" + a.getArtifactId() + "-" + a.getVersion() + "-sources.jar").toFile();
                    if (!file.exists()) throw new IllegalStateException("not found: " + a);
                    a.setFile(file);
                    return null;
                });
        // Every getWagon call gets a new FileWagon, so existence checks and uploads work on file
        // URIs; every other WagonManager method returns null.
        mojo.wagonManager = (WagonManager) Proxy.newProxyInstance(loader, new Class<?>[] {WagonManager.class},
                (proxy, method, args) -> method.getName().equals("getWagon") ? new FileWagon() : null);
        mojo.deploySources = true;
        mojo.failOnMissingSources = true;

        // First run: only lib needs sources and they are found, so the goal succeeds.
        mojo.execute();

        // The manifest lists each source artifact's id. It is itself deployed as a sources txt
        // under the project's coordinates, with version 1.0 although the project version is
        // 1.0-SNAPSHOT.
        assertEquals("org.lgpl:lib:1.0:jar:sources\n", t.read("target/resolved-sources.txt"));
        assertEquals("sources", Files.readString(deployed.resolve("org/lgpl/lib/1.0/lib-1.0-sources.jar")));
        assertEquals("org.lgpl:lib:1.0:jar:sources\n", Files.readString(deployed.resolve("org/sample/app/1.0/app-1.0-sources.txt")));

        // Second run adds nosrc, whose sources are missing, so the goal fails, yet the manifest
        // lists both artifacts.
        t.artifact("org.lgpl", "nosrc", "compile", "jar");
        MojoFailureException e = assertThrows(MojoFailureException.class, mojo::execute);
        assertEquals("Failed to deploy the sources artifacts", e.getMessage());
        assertEquals("org.lgpl:lib:1.0:jar:sources\norg.lgpl:nosrc:1.0:jar:sources\n", t.read("target/resolved-sources.txt"));
    }
}
