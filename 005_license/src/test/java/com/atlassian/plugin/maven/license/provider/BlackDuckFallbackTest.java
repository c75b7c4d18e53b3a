package com.atlassian.plugin.maven.license.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.plugin.maven.license.CompositeLicenseOps;
import com.atlassian.plugin.maven.license.GAV;
import com.atlassian.plugin.maven.license.GitClient;
import com.atlassian.plugin.maven.license.LicenseRepo;
import com.atlassian.plugin.maven.license.NonMavenArtifact;
import com.atlassian.plugin.maven.license.PackageManager;
import com.atlassian.plugin.maven.license.blackduck.BlackDuckException;
import com.atlassian.plugin.maven.license.goal.Log;
import com.atlassian.plugin.maven.license.goal.VerifyGoal;
import com.atlassian.plugin.maven.license.writer.LicenseCoordinates;
import devtools.stubs.blackduck.BlackDuckServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BlackDuckFallbackTest {

    /**
     * One accepted token; "none" and "custom" share a placeholder text, and first and tool each
     * have a suffixed version next to their base version.
     */
    private static final String DATA = """
        {"apiTokens": ["token-1"],
         "licenses": [
          {"id": "mit", "name": "MIT License", "expirationDate": "2030-06-30", "text": "MIT text"},
          {"id": "apache", "name": "Apache License 2.0", "text": "Apache text"},
          {"id": "none", "name": "No License", "text": "The license has not been identified."},
          {"id": "custom", "name": "Custom", "text": "The license has not been identified."},
          {"id": "bsd", "name": "BSD", "text": "BSD text"}],
         "components": [
          {"forge": "maven", "externalId": "org.example:lib:1.0", "licenses": ["mit", "apache"],
           "copyrights": [{"kbCopyright": "Copyright B"}, {"kbCopyright": "Copyright A"},
            {"kbCopyright": "old", "updatedCopyright": "Copyright B"}, {"kbCopyright": "Copyright Z", "active": false}]},
          {"forge": "maven", "externalId": "org.example:first:5.0-atlassian-1", "licenses": ["bsd"]},
          {"forge": "maven", "externalId": "org.example:first:5.0", "licenses": ["mit"]},
          {"forge": "maven", "externalId": "org.example:tool:2.0-forked-1", "licenses": ["none"]},
          {"forge": "maven", "externalId": "org.example:tool:2.0", "licenses": ["bsd", "custom"]},
          {"forge": "maven", "externalId": "org.example:known:1.0", "licenses": ["bsd"], "copyrights": [{"kbCopyright": "Copyright K"}]},
          {"forge": "npmjs", "externalId": "left-pad/1.3.0", "licenses": ["mit"]}]}
        """;

    /**
     * Static so that BeforeAll can use it; each verify call therefore needs its own clone path.
     */
    @TempDir
    static Path dir;
    private static BlackDuckServer server;
    private static ProvidersFactory providers;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 leaves the choice of port to the server, and url() reports the address that was
        // actually bound.
        server = new BlackDuckServer(0, Files.writeString(dir.resolve("data.json"), DATA));
        providers = ProvidersFactory.createWithFallback(server.url(), "token-1");
    }

    @AfterAll
    static void stop() {
        server.close();
    }

    private static LicenseCoordinates mvn(String a, String v) {
        return new LicenseCoordinates(new GAV("org.example", a, v), "maven");
    }

    /**
     * Throws NoSuchElementException when the provider has no metadata for the coordinates.
     */
    private static String name(LicenseCoordinates coordinates) {
        return providers.getLicenseProvider().getLicenseMetadata(coordinates).orElseThrow().getName();
    }

    @Test
    void versionVariantsAreTriedInOrder() {
        // The suffixed version has its own entry, so it is used and the base version's MIT is
        // never reached.
        assertEquals("BSD", name(mvn("first", "5.0-atlassian-1")));
        // No entry exists for the suffixed version, so the lookup falls back to base version 1.0.
        assertEquals("Apache License 2.0|MIT License", name(mvn("lib", "1.0-atlassian-2")));
        // Neither the suffixed version nor base 9.0 has an entry, so the result is empty rather
        // than an exception.
        assertEquals(Optional.empty(), providers.getLicenseProvider().getLicenseText(mvn("lib", "9.0-atlassian-1")));
    }

    @Test
    void severalLicencesAreCombinedWithHeaderAndSeparators() {
        LicenseMetadata metadata = providers.getLicenseProvider().getLicenseMetadata(mvn("lib", "1.0")).orElseThrow();
        // The data lists mit before apache, yet the name comes back as Apache then MIT; the expiry
        // field keeps the same order, empty for Apache and MIT's date second.
        assertEquals("Apache License 2.0|MIT License", metadata.getName());
        assertEquals(Optional.of("|2030-06-30"), metadata.getExpirationDate());
        // The text is the header followed by the texts in the same order as the names, joined by
        // the separator.
        assertEquals(BlackDuckLicenseProvider.MULTIPLE_LICENSES_HEADER + "Apache text"
                        + BlackDuckLicenseProvider.LICENSE_SEPARATOR_FORMAT + "MIT text",
                providers.getLicenseProvider().getLicenseText(mvn("lib", "1.0")).orElseThrow());
    }

    @Test
    void placeholderLicencesAndTextsAreSkipped() {
        // The suffixed version's only licence is a placeholder, so it is passed over for base 2.0,
        // where Custom keeps its name.
        assertEquals("BSD|Custom", name(mvn("tool", "2.0-forked-1")));
        // Custom's placeholder text is dropped, leaving BSD's text alone.
        assertEquals(Optional.of("BSD text"), providers.getLicenseProvider().getLicenseText(mvn("tool", "2.0-forked-1")));
    }

    @Test
    void copyrightsAreDeduplicatedAndSorted() {
        assertEquals(Optional.of("Copyright A\nCopyright B"), providers.getCopyrightProvider().getCopyrights(mvn("lib", "1.0")));
    }

    @Test
    void aRejectedTokenFailsAndNoTokenGivesDummies() {
        // A rejected token fails when the providers are created, not on the first lookup.
        assertThrows(BlackDuckException.class, () -> ProvidersFactory.createWithFallback(server.url(), "wrong"));
        assertInstanceOf(DummyLicenseProvider.class, ProvidersFactory.createWithFallback(server.url(), null).getLicenseProvider());
    }

    @Test
    void verifyWritesWhatTheFallbackServedAndRatesIt() throws Exception {
        Path origin = Files.createDirectories(dir.resolve("origin/org/example/known/1.0"));
        Files.writeString(origin.resolve("license.properties"), "type=BSD");
        Files.writeString(origin.resolve("license.txt"), "BSD text");
        git(dir.resolve("origin"), "init", "-q", "-b", "master");
        git(dir.resolve("origin"), "add", ".");
        git(dir.resolve("origin"), "-c", "user.name=t", "-c", "user.email=t@t", "commit", "-q", "-m", "repo");

        // All three served, "known" its copyrights only: 100%.
        Path clone = dir.resolve("clone1");
        // Returns the logs of a run with limit 1.0 and warning 0.5.
        List<Log> warned = verify(clone, 1.0, 0.5);
        assertEquals(1, warned.size());
        assertInstanceOf(Log.Warn.class, warned.get(0));
        assertTrue(warned.get(0).message().contains("served 3 of 3 artifacts"), warned.get(0).message());
        Path lib = clone.resolve("org/example/lib/1.0-atlassian-2");
        // The served licences are written under the suffixed version that was asked for, with the
        // expiry line in the same positional form.
        assertEquals("type=Apache License 2.0|MIT License\nexpire.date=|2030-06-30", Files.readString(lib.resolve("license.properties")));
        assertTrue(Files.readString(lib.resolve("copyrights.txt")).contains("Copyright A"));
        assertEquals("MIT text", Files.readString(clone.resolve("other/left-pad/1.3.0/license.txt")));
        assertEquals("type=BSD", Files.readString(clone.resolve("org/example/known/1.0/license.properties")));
        assertTrue(Files.readString(clone.resolve("org/example/known/1.0/copyrights.txt")).contains("Copyright K"));

        // With limit 0.6 the first log is an Error rather than a Warn.
        assertInstanceOf(Log.Error.class, verify(dir.resolve("clone2"), 0.6, 0.5).get(0));
        // With limit and warning both 1.0 the run logs nothing.
        assertEquals(List.of(), verify(dir.resolve("clone3"), 1.0, 1.0));
    }

    private static List<Log> verify(Path clone, double limit, double warning) throws Exception {
        File cache = clone.toFile();
        // Each call clones the origin afresh into its own cache, so earlier runs leave no written
        // files behind.
        LicenseRepo repo = new LicenseRepo(dir.resolve("origin").toUri().toString(), cache, new GitClient(cache));
        List<CompositeLicenseOps> licenses = new ArrayList<>();
        for (GAV gav : List.of(new GAV("org.example", "known", "1.0"), new GAV("org.example", "lib", "1.0-atlassian-2"),
                new GAV("other", "left-pad", "1.3.0"))) {
            // Group "other" marks the npm package; every other coordinate is looked up as a Maven
            // artifact.
            PackageManager pm = gav.g().equals("other") ? PackageManager.NPM : PackageManager.MVN;
            licenses.add(new CompositeLicenseOps(new NonMavenArtifact(gav, "binary", pm), repo.get(gav).orElseThrow()));
        }
        List<Log> logs = new ArrayList<>();
        // Every log the goal returns is collected, so the caller can check both how many there are
        // and their kind.
        new VerifyGoal(licenses, repo, null, providers)
                .execute(new VerifyGoal.Args(false, "file:///repo", clone.resolve("reports").toFile(), limit, warning))
                .forEach(logs::add);
        return logs;
    }

    private static void git(Path in, String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of("git"));
        command.addAll(List.of(args));
        // Fails the test when git exits with a non-zero status.
        assertEquals(0, new ProcessBuilder(command).directory(in.toFile()).inheritIO().start().waitFor());
    }
}
