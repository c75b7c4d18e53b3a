/*
 * Runs the verify and seed mojos end to end against a git-backed license repository built with
 * LicenseTestSupport. repoWithConfig supplies the shared configuration files, nonMavenInputs adds
 * a non-Maven properties file and a package.json, and each test then adds repository entries and
 * artifacts for its case. Verify tests check whether execute passes or throws and what test cases
 * the XML report under reports/licenseCheck.xml contains; the seed test checks the files written
 * into the clone and that an existing entry is replaced only when forceSeed is set.
 */
package com.atlassian.plugin.maven.license;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.apache.maven.artifact.DefaultArtifact;
import org.apache.maven.artifact.factory.ArtifactFactory;
import org.apache.maven.artifact.handler.DefaultArtifactHandler;
import org.apache.maven.artifact.resolver.ArtifactResolutionResult;
import org.apache.maven.artifact.resolver.ArtifactResolver;
import org.apache.maven.plugin.MojoFailureException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LicenseVerifyAndSeedTest {

    /**
     * A minimal license.properties naming the canonical type, used where an entry needs no other
     * field.
     */
    private static final String APACHE = "type=Apache-2.0\n";
    private static final String TEXT = "Licence text";

    /**
     * Each test gets its own directory, so repositories and clones never carry over between tests.
     */
    @TempDir
    Path dir;

    /**
     * Each license.merge line lists a canonical name and then an alias after '|'; the tests show
     * "ASL 2.0" accepted as Apache-2.0 and "GNU GPL v3" reported against the forbidden GPL-3.0.
     */
    private LicenseTestSupport repoWithConfig() throws Exception {
        return new LicenseTestSupport(dir)
                .file("license.merge", "Apache-2.0|ASL 2.0\nGPL-3.0|GNU GPL v3\n")
                .file("license.forbidden", "GPL-3.0\n")
                .file("license.ignored", "Internal\n")
                .file("license.sources", "LGPL-2.1\n");
    }

    private void nonMavenInputs(LicenseTestSupport t, AbstractLicenseMojo mojo) throws Exception {
        // Keys follow name--version.property: widget 1.2 is a binary with an MIT licence, while
        // helper 0.1 is test scope, which ignoredLicenseScopes leaves out.
        mojo.nonMavenDependenciesFile = t.workFile("non-maven.properties",
                "widget--1.2.scope=binary\nwidget--1.2.license=MIT\nhelper--0.1.scope=test\n").toString();
        // The package.json adds left-pad 1.3.0, which verify looks up under the "other" group.
        mojo.packageJsonFilesPaths = List.of(t.workFile("package.json", "{\"dependencies\":{\"left-pad\":\"1.3.0\"}}").toString());
    }

    @Test
    void verifyPassesWhenEveryBinaryArtifactIsLicensed() throws Exception {
        // Covers one passing case per rule: a full entry through an alias, a group whose POM
        // licence stands in, a group with an "ignore" file, an ignored licence, a pom without
        // text, a far-future expiry, and the non-Maven and SBOM components.
        LicenseTestSupport t = repoWithConfig()
                .file("org/ok/good/1.0/license.properties", "type=ASL 2.0\nurl=https://www.apache.org/licenses/LICENSE-2.0\n")
                .file("org/ok/good/1.0/license.txt", TEXT)
                // trusted group: the POM's licence stands in for a missing license.properties
                .file("org/trusted/trust", "")
                .file("org/trusted/lib/1.0/license.txt", TEXT)
                .file("org/hidden/ignore", "")
                .file("org/internal/tool/1.0/license.properties", "type=Internal\n")
                // a pom needs no text, a test-scope dependency nothing
                .file("org/parent/pom/1.0/license.properties", APACHE)
                .file("org/ok/later/1.0/license.properties", "type=MIT\nexpire.date=2999-12-31\n")
                .file("org/ok/later/1.0/license.txt", TEXT)
                .file("other/widget/1.2/license.properties", APACHE)
                .file("other/widget/1.2/license.txt", TEXT)
                .file("other/left-pad/1.3.0/license.properties", APACHE)
                .file("other/left-pad/1.3.0/license.txt", TEXT)
                .file("org/sbom/lib/1.0/license.properties", APACHE)
                .file("org/sbom/lib/1.0/license.txt", TEXT);
        t.commit();
        t.artifact("org.ok", "good", "compile", "jar");
        t.artifact("org.trusted", "lib", "compile", "jar");
        t.artifact("org.hidden", "secret", "compile", "jar");
        t.artifact("org.internal", "tool", "runtime", "jar");
        t.artifact("org.parent", "pom", "compile", "pom");
        t.artifact("org.ok", "later", "compile", "jar");
        // Test scope is in ignoredMavenScopes, so this artifact needs no repository entry.
        t.artifact("org.test", "only", "test", "jar");
        // Only artifactId "lib" gets a POM licence, which is what lets org.trusted:lib pass with
        // just a licence text.
        LicenseVerifyNoAggregatorMojo mojo = t.mojo(new LicenseVerifyNoAggregatorMojo(), Map.of("lib", "MIT"));
        nonMavenInputs(t, mojo);
        mojo.reportDirectory = t.work.resolve("reports").toFile();
        // a CycloneDX component whose package URL carries qualifiers after the version
        mojo.sbomPath = t.workFile("bom.json", "{\"components\":[{\"type\":\"library\",\"group\":\"org.sbom\",\"name\":\"lib\","
                + "\"version\":\"1.0\",\"purl\":\"pkg:maven/org.sbom/lib@1.0?type=jar\"}]}").toString();
        // The factory proxy builds a plain artifact from its first five string arguments, whatever
        // method is called.
        mojo.artifactFactory = (ArtifactFactory) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {ArtifactFactory.class},
                (proxy, method, args) -> new DefaultArtifact((String) args[0], (String) args[1], (String) args[2], (String) args[3],
                        (String) args[4], null, new DefaultArtifactHandler((String) args[4])));
        // Every resolve call returns an empty result, so nothing outside the declared artifacts
        // enters the check.
        mojo.artifactResolver = (ArtifactResolver) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {ArtifactResolver.class},
                (proxy, method, args) -> new ArtifactResolutionResult());

        assertDoesNotThrow(mojo::execute);

        String report = t.read("reports/licenseCheck.xml");
        // A passing run yields a single successful "verify licenses" test case.
        assertTrue(report.contains("<testcase name=\"verify licenses\"><success>"), report);
    }

    @Test
    void verifyFailsAndReportsMissingForbiddenAndExpiredLicences() throws Exception {
        // Each entry breaks one rule: no text, a forbidden alias, an expired first licence, an
        // unreadable date, a POM-only licence without a group "trust" file, and a left-pad entry
        // that lacks its text.
        LicenseTestSupport t = repoWithConfig()
                .file("org/notext/lib/1.0/license.properties", APACHE)
                .file("org/bad/gpl/1.0/license.properties", "type=GNU GPL v3\n")
                .file("org/bad/gpl/1.0/license.txt", TEXT)
                .file("org/old/exp/1.0/license.properties", "type=Commercial|MIT\nexpire.date=2020-01-31|\n")
                .file("org/old/exp/1.0/license.txt", TEXT)
                // a date verify can't read counts as expired
                .file("org/old/odd/1.0/license.properties", "type=MIT\nexpire.date=31/12/2020\n")
                .file("org/old/odd/1.0/license.txt", TEXT)
                // untrusted: the POM's licence does not count
                .file("org/pomonly/lib/1.0/license.txt", TEXT)
                .file("other/left-pad/1.3.0/license.properties", APACHE);
        t.commit();
        // No repository entry at all, so this is reported missing.
        t.artifact("org.missing", "none", "compile", "jar");
        t.artifact("org.notext", "lib", "compile", "jar");
        t.artifact("org.bad", "gpl", "compile", "jar");
        // The licence list and the date list line up by position: only Commercial has an expiry,
        // which is past, while MIT's slot is empty.
        t.artifact("org.old", "exp", "compile", "jar");
        t.artifact("org.old", "odd", "compile", "jar");
        t.artifact("org.pomonly", "lib", "compile", "jar");
        LicenseVerifyMojo mojo = t.mojo(new LicenseVerifyMojo(), Map.of("lib", "MIT"));
        nonMavenInputs(t, mojo);
        mojo.reportDirectory = t.work.resolve("reports").toFile();

        // Verify collects every problem first, writes the report and then fails once with a
        // summary message.
        MojoFailureException e = assertThrows(MojoFailureException.class, mojo::execute);
        assertTrue(e.getMessage().contains("missing, forbidden or expired"), e.getMessage());

        String report = t.read("reports/licenseCheck.xml");
        // Five missing entries: no files, no text, a POM licence that does not count, widget with
        // no entry in this repository, and left-pad with properties but no text.
        for (String missing : List.of("org.missing:none:1.0", "org.notext:lib:1.0", "org.pomonly:lib:1.0",
                "other:widget:1.2", "other:left-pad:1.3.0")) {
            assertTrue(report.contains("<testcase name=\"verify missing license (" + missing + ")\"><failure>No license found for artifact: "
                    + missing + "\n\nPlease update the license repository, which can be found here: " + mojo.licenseRepositoryUrl), missing);
        }
        assertTrue(report.contains("check forbidden license (org.bad:gpl:1.0)"), report);
        assertTrue(report.contains("check license expiration (org.old:exp:1.0)"), report);
        assertTrue(report.contains("check license expiration (org.old:odd:1.0)"), report);
        // Counting occurrences gives 5 missing + 1 forbidden + 2 expiration = 8, which also proves
        // no success test case was written.
        assertEquals(8, report.split("<testcase ").length - 1, report);
    }

    @Test
    void verifyFailsOnANonMavenFileEntryOfAnotherForm() throws Exception {
        LicenseTestSupport t = repoWithConfig();
        t.commit();
        LicenseVerifyMojo mojo = t.mojo(new LicenseVerifyMojo(), Map.of());
        // An entry without the name--version.property form is rejected; the parser's exception is
        // kept as the cause of the mojo failure.
        mojo.nonMavenDependenciesFile = t.workFile("non-maven.properties", "widget=binary\n").toString();
        mojo.reportDirectory = t.work.resolve("reports").toFile();

        MojoFailureException e = assertThrows(MojoFailureException.class, mojo::execute);
        assertTrue(e.getCause() instanceof NonMavenPropertiesException, String.valueOf(e.getCause()));
    }

    @Test
    void seedWritesLicencesTextsAndCopyrightsAndOverwritesOnlyWithForce() throws Exception {
        // Only good has an entry; the "ignore" file makes the whole org.hidden group ignored.
        LicenseTestSupport t = repoWithConfig()
                .file("org/ok/good/1.0/license.properties", APACHE)
                .file("org/hidden/ignore", "");
        t.commit();
        t.artifact("org.ok", "good", "compile", "jar");
        t.artifact("org.new", "fresh", "compile", "jar");
        t.artifact("org.hidden", "secret", "compile", "jar");
        // good's MIT is used only under forceSeed, fresh's "ASL 2.0" is written as Apache-2.0
        // through license.merge, and secret's MIT is never used.
        LicenseSeedMojo mojo = t.mojo(new LicenseSeedMojo(), Map.of("good", "MIT", "fresh", "ASL 2.0", "secret", "MIT"));
        // The key splits on "--" into group org.over, artifact ride and version 2.0, which a test
        // below finds at org/over/ride/2.0.
        mojo.missingFile = t.workFile("missing.properties", "org.over--ride--2.0=BSD-3-Clause\n").toString();
        mojo.nonMavenDependenciesFile = t.workFile("non-maven.properties",
                "widget--1.2.scope=binary\nwidget--1.2.license=MIT\nwidget--1.2.url=https://widget.example\n").toString();
        Path texts = Files.createDirectories(t.work.resolve("texts"));
        Files.writeString(texts.resolve("org.new--fresh--1.0.txt"), "Fresh licence");
        Files.writeString(texts.resolve("org.new--fresh--1.0-copyright.txt"), "Copyright 2024 Fresh Ltd");
        Files.writeString(texts.resolve("widget--1.2.txt"), "Widget licence");
        mojo.licensesDirectory = texts.toFile();

        mojo.forceSeed = false;
        // Without force, existing entries stay and only absent ones are created.
        mojo.execute();

        // Seeding writes into the clone under the build directory, not into the origin repository.
        String clone = "target/license-cache/";
        assertEquals(APACHE, t.read(clone + "org/ok/good/1.0/license.properties"));
        // Seeded properties carry no trailing newline, unlike the committed APACHE entry.
        assertEquals("type=Apache-2.0", t.read(clone + "org/new/fresh/1.0/license.properties"));
        assertEquals("Fresh licence", t.read(clone + "org/new/fresh/1.0/license.txt"));
        assertEquals("Copyright 2024 Fresh Ltd", t.read(clone + "org/new/fresh/1.0/copyrights.txt"));
        assertEquals("type=BSD-3-Clause", t.read(clone + "org/over/ride/2.0/license.properties"));
        // Extra fields from the non-Maven file, such as url, are written after type.
        assertEquals("type=MIT\nurl=https://widget.example", t.read(clone + "other/widget/1.2/license.properties"));
        assertEquals("Widget licence", t.read(clone + "other/widget/1.2/license.txt"));
        // The ignored group gets no directory at all.
        assertFalse(Files.exists(t.work.resolve(clone + "org/hidden/secret")));

        mojo.forceSeed = true;
        mojo.execute();

        // With force, the committed entry is replaced by the POM's licence.
        assertEquals("type=MIT", t.read(clone + "org/ok/good/1.0/license.properties"));
    }
}
