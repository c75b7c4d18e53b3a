/*
 * Builds BlackDuck external ids from a package manager name, artifact name and version, mapping
 * the package manager to a forge first. Maven, npm and npmjs are matched ignoring case, and
 * anything else falls back to Maven.
 */
package com.atlassian.plugin.maven.license.blackduck;

import com.synopsys.integration.bdio.model.Forge;
import com.synopsys.integration.bdio.model.externalid.ExternalId;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ExternalIdFactory {

    private static final Logger logger = LoggerFactory.getLogger(ExternalIdFactory.class);

    @Nonnull
    ExternalId createExternalId(String packageManager, String artifactName, String artifactVersion) {
        Forge forge = convertToForge(packageManager);
        // The full id is the name and version joined by the forge's own separator, so the same
        // coordinates give different ids under Maven and npm.
        return ExternalId.createFromExternalId(forge,
                artifactName + forge.getSeparator() + artifactVersion,
                artifactName,
                artifactVersion);
    }

    private Forge convertToForge(String packageManager) {
        // Convert package manager -> forge
        if (Forge.MAVEN.getName().equalsIgnoreCase(packageManager)) {
            return Forge.MAVEN;
        } else if (Forge.NPMJS.getName().equalsIgnoreCase(packageManager) || "npm".equalsIgnoreCase(packageManager)) {
            return Forge.NPMJS;
        } else {
            // A null package manager also lands here, because equalsIgnoreCase with null is false.
            logger.debug("Unknown package manager '{}', defaulting to MAVEN", packageManager);
            return Forge.MAVEN;
        }
    }
}
