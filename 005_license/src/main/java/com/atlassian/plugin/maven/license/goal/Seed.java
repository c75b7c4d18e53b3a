/*
 * Gathers dependency licenses from up to three sources into one map keyed by LicenseCoordinates
 * and hands it to the LicenseWriter. getAllLicenses merges them in a set order: Maven artifact
 * licenses, then the override file, then the non-Maven file. A later source replaces an earlier
 * value under an equal key. Either file path may be null, and that source then adds nothing.
 */
package com.atlassian.plugin.maven.license.goal;

import com.atlassian.plugin.maven.license.CompositeLicenseOps;
import com.atlassian.plugin.maven.license.GAV;
import com.atlassian.plugin.maven.license.License;
import com.atlassian.plugin.maven.license.OverrideProperties;
import com.atlassian.plugin.maven.license.provider.CopyrightProvider;
import com.atlassian.plugin.maven.license.provider.LicenseProvider;
import com.atlassian.plugin.maven.license.writer.LicenseCoordinates;
import com.atlassian.plugin.maven.license.writer.LicenseWriter;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class Seed {

    private final LicenseWriter writer;

    public Seed(LicenseWriter writer) {
        this.writer = writer;
    }

    public void execute(
            Collection<CompositeLicenseOps> mavenArtifactLicenses,
            String overrideFile,
            String nonMavenFile,
            LicenseProvider licenseProvider,
            CopyrightProvider copyrightProvider,
            boolean forceWrite)
            throws IOException {

        // The whole map is built before anything is written, so an IOException from the non-Maven
        // file stops the run before writeLicenses is called.
        Map<LicenseCoordinates, License> allLicenses = getAllLicenses(mavenArtifactLicenses, overrideFile, nonMavenFile);
        writer.writeLicenses(allLicenses, licenseProvider, copyrightProvider, forceWrite);
    }

    private Map<LicenseCoordinates, License> getAllLicenses(
            Collection<CompositeLicenseOps> mavenArtifactLicenses, String overrideFile, String nonMavenFile)
            throws IOException {
        // The putAll order sets precedence: override entries replace Maven ones, and non-Maven
        // entries replace both. For example, a GAV found in both the Maven list and the override
        // file keeps the override's License.
        Map<LicenseCoordinates, License> result = new HashMap<>();
        result.putAll(toGAVLicenseMap(mavenArtifactLicenses));
        result.putAll(loadLicensesFromFile(overrideFile, OverrideProperties::apply));
        result.putAll(loadNonMavenLicenses(nonMavenFile));
        return result;
    }

    private static Map<LicenseCoordinates, License> toGAVLicenseMap(Collection<CompositeLicenseOps> licenses) {
        Map<LicenseCoordinates, License> result = new HashMap<>();
        for (CompositeLicenseOps ops : licenses) {
            // An artifact with no license is still put, with a null value, so it stays in the map
            // unless a later source supplies one.
            License license = ops.artifact().license().orElse(null);
            result.put(new LicenseCoordinates(ops.artifact().gav()), license);
        }
        return result;
    }

    private static Map<LicenseCoordinates, License> loadLicensesFromFile(
            String path, Function<File, Map<GAV, License>> loader) {
        // A null path gives an empty map and the loader is never called.
        if (path == null) {
            return new HashMap<>();
        }
        File file = new File(path);
        Map<GAV, License> gavLicenseMap = loader.apply(file);
        Map<LicenseCoordinates, License> result = new HashMap<>();
        gavLicenseMap.forEach((gav, license) -> result.put(new LicenseCoordinates(gav), license));
        return result;
    }

    private static Map<LicenseCoordinates, License> loadNonMavenLicenses(String path) throws IOException {
        Map<LicenseCoordinates, License> result = new HashMap<>();
        if (path == null) {
            return result;
        }

        // Any IOException from parsing propagates out through execute.
        Map<GAV, License> licenses = NonMavenLicenseParser.parse(path);
        licenses.forEach((gav, license) -> {
            result.put(new LicenseCoordinates(gav), license);
        });

        return result;
    }
}
