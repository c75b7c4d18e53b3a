/*
 * Attaches a generated file to the current Maven project as an extra artifact, which Maven then
 * installs and deploys with the main one. The type and classifier objects supply the strings Maven
 * records for it.
 */
package com.atlassian.plugin.maven.license;

import com.atlassian.plugin.maven.license.gav.ArtifactClassifier;
import com.atlassian.plugin.maven.license.gav.ArtifactType;

import java.io.File;

import org.apache.maven.project.MavenProject;
import org.apache.maven.project.MavenProjectHelper;

public class BuildManager {

    private final MavenProject project;
    private final MavenProjectHelper projectHelper;

    public BuildManager(final MavenProject project, final MavenProjectHelper projectHelper) {
        this.project = project;
        this.projectHelper = projectHelper;
    }

    public void attach(final ArtifactClassifier classifier, final ArtifactType type, final File filename) {
        projectHelper.attachArtifact(project, type.type(), classifier.classifier(), filename);
    }
}
