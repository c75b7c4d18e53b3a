package com.atlassian.plugin.maven.license.sources.npm;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Path;

import javax.annotation.Nullable;

/**
 * Registry access for npm artifacts. A null from resolveTarballUri means the version was not found
 * or could not be fetched. downloadPackageTarball and publishPackageTarball report failure by
 * throwing IOException. The published URI is derived from the package name and version.
 */
public interface NpmRegistry {
    /**
     * Resolves the source tarball URI for an NPM package from the configured registry.
     * 
     * @param packageName The NPM package name (e.g., "react", "@babel/core", "@types/node")
     * @param version The package version (e.g., "18.0.0", "7.20.0")
     * @return URI of the package tarball, or null if not found
     */
    @Nullable
    URI resolveTarballUri(String packageName, String version);

    /**
     * Downloads a package tarball using the npm CLI.
     * 
     * @param packageName The NPM package name (e.g., "react", "@babel/core", "@types/node")
     * @param version The package version (e.g., "18.0.0", "7.20.0")
     * @param tempDirectory Directory where the tarball should be downloaded
     * @return Path to the downloaded tarball file
     * @throws IOException if npm pack command fails
     */
    @Nullable
    Path downloadPackageTarball(String packageName, String version, Path tempDirectory) throws IOException;

    /**
     * Publishes a package tarball using the npm CLI.
     * 
     * @param packageName The NPM package name (e.g., "react", "@babel/core", "@types/node")
     * @param version The package version (e.g., "18.0.0", "7.20.0")
     * @param tarballFile Path to the tarball file to publish
     * @return URI of the published resource
     * @throws IOException if npm publish command fails
     */
    @Nullable
    URI publishPackageTarball(String packageName, String version, Path tarballFile) throws IOException;
}
