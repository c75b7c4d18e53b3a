/*
 * Builds ArtifactWrapper instances either from coordinates plus type, classifier and package
 * manager, or from a Maven Artifact for Maven, npm or other sources. The Maven variants also take
 * the artifact's project and, optionally, the scopes to ignore.
 */
package com.atlassian.plugin.maven.license;

import com.atlassian.plugin.maven.license.gav.ArtifactClassifier;
import com.atlassian.plugin.maven.license.gav.ArtifactType;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.project.MavenProject;

public interface ArtifactWrapperFactory {
    ArtifactWrapper getArtifactFor(
            GAV gav, ArtifactType type, ArtifactClassifier classifier, PackageManager packageManager);

    ArtifactWrapper ofMaven(Artifact artifact, MavenProject project);

    ArtifactWrapper ofMaven(Artifact artifact, MavenProject project, String[] ignoredScope);

    ArtifactWrapper ofNpm(Artifact artifact);

    ArtifactWrapper ofOther(Artifact artifact);
}
