package com.atlassian.plugin.maven.license.notice;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Represents information about a single artifact (component) in the NOTICE file.
 *
 * @param gav The GAV (Group:Artifact:Version) of the artifact
 * @param licenseName The license name for this artifact
 * @param copyrights List of copyright statements
 */
record ArtifactInfo(String gav, String licenseName, List<String> copyrights) {
    ArtifactInfo(String gav, String licenseName, List<String> copyrights) {
        this.gav = Objects.requireNonNull(gav, "Artifact has to have a GAV");
        this.licenseName = licenseName;
        this.copyrights = copyrights != null ? copyrights : Collections.emptyList();
    }
}
