package com.atlassian.plugin.maven.license;

import com.atlassian.plugin.maven.license.sbom.SbomParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Collects every artifact of the build (reactor dependencies with their nested artifacts, the
 * non-Maven file, package.json files and an SBOM) and pairs each with its stored licence.
 */
final class ArtifactResolver {
    private final AbstractLicenseMojo mojo;
    private final Map<String, GAV> localSha1s;

    ArtifactResolver(AbstractLicenseMojo mojo, Map<String, GAV> localSha1s) {
        this.mojo = mojo;
        this.localSha1s = localSha1s;
    }

    /**
     * Artifacts the repository hides with an ignore marker are left out.
     */
    List<CompositeLicenseOps> licenses(LicenseRepo repo) throws IOException, NonMavenPropertiesException {
        ArtifactCollector collector = new ArtifactCollector(mojo, split(mojo.ignoredLicenseScopes), split(mojo.ignoredMavenScopes));

        List<ArtifactWrapper> artifacts = new ArrayList<>(collector.collectNestedArtifacts(new NestedArtifactResolver(mojo, localSha1s)));
        artifacts.addAll(collector.collectPackageJsonArtifacts());
        List<ArtifactWrapper> nonMaven = collector.collectNonMavenArtifacts();
        if (mojo.sbomPath != null) {
            // Without merging, the SBOM stands in for the non-Maven file; with it, an artifact in
            // both is kept once.
            List<ArtifactWrapper> sbom = SbomParser.parse(mojo, mojo.sbomPath);
            nonMaven = mojo.mergeNonMavenDependenciesWithSbom ? distinctByGav(nonMaven, sbom) : sbom;
        }
        artifacts.addAll(nonMaven);

        return artifacts.stream()
                .map(a -> new ArtifactWithLicense(a, repo.get(a.gav()).orElse(null)))
                .filter(ArtifactWithLicense::hasStoredLicense)
                .map(ArtifactWithLicense::toCompositeLicenseOps)
                .collect(Collectors.toList());
    }

    private static List<ArtifactWrapper> distinctByGav(List<ArtifactWrapper> first, List<ArtifactWrapper> second) {
        Map<GAV, ArtifactWrapper> byGav = new LinkedHashMap<>();
        first.forEach(a -> byGav.putIfAbsent(a.gav(), a));
        second.forEach(a -> byGav.putIfAbsent(a.gav(), a));
        return new ArrayList<>(byGav.values());
    }

    private static Set<String> split(String value) {
        return value == null ? new HashSet<>() : new HashSet<>(Arrays.asList(value.split(",")));
    }
}
