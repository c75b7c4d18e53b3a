package com.atlassian.plugin.maven.license.sbom;

import com.atlassian.plugin.maven.license.AbstractLicenseMojo;
import com.atlassian.plugin.maven.license.ArtifactWrapper;
import com.atlassian.plugin.maven.license.goal.ProgressIndicator;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parser for CycloneDX JSON SBOM files to extract dependency information.
 * This parser extracts GAV coordinates and metadata from the SBOM and delegates
 * the creation of ArtifactWrapper instances to SbomComponentConverter.
 */
public class SbomParser {
    private static final Logger logger = LoggerFactory.getLogger(SbomParser.class);

    private final SbomJsonParser jsonParser;
    private final SbomComponentConverter componentConverter;

    public SbomParser(AbstractLicenseMojo mojo) {
        Objects.requireNonNull(mojo, "mojo cannot be null");

        this.jsonParser = new SbomJsonParser();

        MavenArtifactFactory mavenArtifactFactory = new MavenArtifactFactory(mojo);
        // Split on commas only, with no trimming, e.g. "test,provided" gives two scopes. A null
        // setting gives none.
        String[] ignoredScopes = mojo.ignoredMavenScopes != null ? mojo.ignoredMavenScopes.split(",") : new String[0];
        this.componentConverter = new SbomComponentConverter(mavenArtifactFactory, ignoredScopes);
    }

    /**
     * Parses a CycloneDX JSON SBOM file and returns a list of ArtifactWrapper instances.
     *
     * @param mojo the AbstractLicenseMojo for artifact resolution
     * @param sbomPath path to the CycloneDX JSON SBOM file
     * @return list of ArtifactWrapper instances representing the dependencies
     */
    public static List<ArtifactWrapper> parse(AbstractLicenseMojo mojo, String sbomPath) {
        SbomParser parser = new SbomParser(mojo);
        return parser.parse(sbomPath);
    }

    /**
     * Parses a CycloneDX JSON SBOM file and returns a list of ArtifactWrapper instances.
     *
     * @param sbomPath path to the CycloneDX JSON SBOM file
     * @return list of ArtifactWrapper instances representing the dependencies
     */
    public List<ArtifactWrapper> parse(String sbomPath) {
        // Null or blank paths return an empty list without touching the file system.
        if (sbomPath == null || sbomPath.trim().isEmpty()) {
            return Collections.emptyList();
        }

        List<ComponentMetadata> components = jsonParser.extractComponents(sbomPath);

        // The total counts every component, including those filtered out below, so progress can
        // end short of 100%.
        ProgressIndicator indicator = new ProgressIndicator(
                "Parsed %d out of %d components (%.2f)",
                ProgressIndicator.Frequency.EVERY_5_PERCENT,
                components.size()
        );

        AtomicInteger currentCount = new AtomicInteger(0);

        // Invalid components go first. Of the versions that remain, only "UNKNOWN" in any case is
        // dropped by the second filter. Progress is counted after conversion but before nulls are
        // removed, so failed conversions still advance it.
        return components.stream()
                .filter(this::excludeComponentWithInvalidMetadata)
                .filter(this::excludeComponentWithUnknownVersion)
                .map(metadata -> convertComponent(metadata, sbomPath))
                .peek(artifact -> indicator.logProgress(currentCount.incrementAndGet()))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    /**
     * One failing component is logged and skipped so the rest of the SBOM is still converted. The
     * log names the SBOM path, not the component.
     */
    @Nullable
    private ArtifactWrapper convertComponent(ComponentMetadata metadata, String sbomPath) {
        try {
            return componentConverter.convert(metadata);
        } catch (Exception e) {
            logger.warn("Failed to parse sbom component: " + sbomPath, e);
            return null;
        }
    }

    private boolean excludeComponentWithInvalidMetadata(ComponentMetadata metadata) {
        if (!metadata.isValid()) {
            logger.debug("Excluding component with invalid metadata {}.", metadata);
            return false;
        }
        return true;
    }

    /**
     * Components removed here never reach the converter or any Maven resolution.
     */
    private boolean excludeComponentWithUnknownVersion(ComponentMetadata component) {
        if (component.hasUnknownVersion()) {
            logger.debug("Excluding component {} with an unknown version (likely a symlink reference)", component.name());
            return false;
        }
        return true;
    }

}
