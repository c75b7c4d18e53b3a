/*
 * Registers a file with the Maven project as an extra build artifact.
 */
package com.atlassian.plugin.maven.license

import org.apache.maven.project.{MavenProject, MavenProjectHelper}

import scala.reflect.io.File

class BuildManager(project: MavenProject, projectHelper: MavenProjectHelper) {
  def attach(classifier: String, artifactType: String, filename: File) {
    // The helper takes type before classifier, the reverse of attach's parameter order.
    projectHelper.attachArtifact(project, artifactType, classifier, filename.jfile)
  }
}
