package com.atlassian.plugin.maven.license.sbom;

import com.atlassian.plugin.maven.license.ArtifactWrapper;
import com.atlassian.plugin.maven.license.GAV;
import com.atlassian.plugin.maven.license.GavPath;
import com.atlassian.plugin.maven.license.MavenArtifactDetails;
import com.atlassian.plugin.maven.license.NonMavenArtifact;
import com.atlassian.plugin.maven.license.PackageManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.project.MavenProject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Converts SBOM ComponentMetadata to ArtifactWrapper instances.
 * Handles Maven artifact resolution and package manager detection.
 */
class SbomComponentConverter {
    private static final Logger logger = LoggerFactory.getLogger(SbomComponentConverter.class);

    private static final String MAVEN_PURL_PREFIX = "pkg:maven/";
    private static final Pattern MAVEN_PURL_PATTERN = Pattern.compile("^pkg:maven/([^/]+)/([^@]+)@([^?#]+)([?#].*)?$");
    private static final Pattern PURL_PACKAGE_MANAGER_PATTERN = Pattern.compile("^pkg:([^/]+)/");

    private final MavenArtifactFactory mavenArtifactFactory;
    private final String[] ignoredMavenScopes;

    SbomComponentConverter(MavenArtifactFactory mavenArtifactFactory, String[] ignoredMavenScopes) {
        this.mavenArtifactFactory = mavenArtifactFactory;
        this.ignoredMavenScopes = ignoredMavenScopes;
    }

    /**
     * Converts an SBOM component to an ArtifactWrapper.
     *
     * @param metadata the component metadata from SBOM
     * @return ArtifactWrapper instance or null if artifact cannot be resolved
     */
    @Nullable
    ArtifactWrapper convert(ComponentMetadata metadata) {
        // Checked again here because convert may be called without the caller's filtering.
        if (!metadata.isValid()) {
            logger.debug("Invalid metadata {}. This SBOM component won't be converted.", metadata);
            return null;
        }

        // The purl type wins over the type field. The field is only consulted when the purl lacks
        // a "pkg:x/" prefix.
        PackageManager packageManager = extractPackageManager(metadata.purl(), metadata.type());
        // Coordinates are built for every component but used only on the Maven path.
        MavenGav gav = extractMavenCoordinates(metadata);

        // A Maven component that fails to resolve yields null. It is not retried as a non-Maven
        // artifact.
        if (packageManager == PackageManager.MVN) {
            return convertMavenComponent(gav, metadata);
        }

        return createNonMavenArtifact(metadata.name(), metadata.version(), packageManager);
    }

    @Nullable
    private ArtifactWrapper convertMavenComponent(MavenGav gav, ComponentMetadata metadata) {
        MavenArtifactFactory.MavenArtifactResolution resolution = mavenArtifactFactory.createAndResolve(gav);
        if (resolution.isResolved()) {
            return createMavenArtifact(resolution.getArtifact(), resolution.getProject());
        }
        logger.debug("Unable to resolve artifact {} (metadata {}). This SBOM component won't be converted.", gav, metadata);
        return null;
    }

    private MavenGav extractMavenCoordinates(ComponentMetadata metadata) {
        String mavenGroupId = metadata.group();
        String mavenArtifactId = metadata.name();
        String mavenVersion = metadata.version();

        // A matching Maven purl overrides the group and name fields. A purl that does not match
        // leaves the field values in place.
        if (metadata.purl() != null && metadata.purl().startsWith(MAVEN_PURL_PREFIX)) {
            MavenGav parsed = parseMavenPurl(metadata.purl());
            if (parsed != null) {
                mavenGroupId = parsed.groupId();
                mavenArtifactId = parsed.artifactId();
                // Group 3 matches "[^?#]+", so a parsed version is never null here.
                if (parsed.version() != null) {
                    mavenVersion = parsed.version();
                }
            }
        }

        return new MavenGav(mavenGroupId, mavenArtifactId, mavenVersion);
    }

    /**
     * Parses a Maven Package URL (PURL) to extract Maven coordinates.
     *
     * @param purl the Package URL string (e.g., "pkg:maven/com.example/artifact@1.0.0")
     * @return MavenGav or null if parsing fails
     */
    private MavenGav parseMavenPurl(String purl) {
        Matcher matcher = MAVEN_PURL_PATTERN.matcher(purl);

        if (matcher.matches()) {
            String groupId = matcher.group(1);
            String artifactId = matcher.group(2);
            String version = matcher.group(3);
            return new MavenGav(groupId, artifactId, version);
        }

        logger.debug("The PURL {} does not match Maven PURL pattern {}", purl, MAVEN_PURL_PATTERN);
        return null;
    }

    /**
     * Extracts the package manager type from purl or type field. Falls back to the type field if the PURL is not set
     * or has no package manager.
     *
     * @param purl the Package URL
     * @param type the component type
     * @return PackageManager
     */
    private PackageManager extractPackageManager(String purl, String type) {
        if (purl != null) {
            Matcher matcher = PURL_PACKAGE_MANAGER_PATTERN.matcher(purl);
            if (matcher.find()) {
                return PackageManager.from(matcher.group(1));
            }
        }
        return PackageManager.from(type);
    }

    /**
     * Creates a MavenArtifactDetails from a resolved artifact.
     */
    private ArtifactWrapper createMavenArtifact(Artifact artifact, MavenProject project) {
        // The project was already built during resolution. The supplier just hands it back.
        return new MavenArtifactDetails(artifact, GavPath.empty(), () -> project, ignoredMavenScopes);
    }

    /**
     * Creates a NonMavenArtifact for non-Maven dependencies.
     */
    private ArtifactWrapper createNonMavenArtifact(String name, String version, PackageManager packageManager) {
        // Only name and version come from the SBOM. Group "other" and type "binary" are fixed for
        // every non-Maven component.
        GAV gav = new GAV("other", name, version);
        return new NonMavenArtifact(gav, "binary", packageManager);
    }
}
