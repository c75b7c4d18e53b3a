/*
 * Adapts a Maven artifact and its lazily supplied project to the ArtifactWrapper view used for
 * license reporting. Coordinates, scope, type and file come from the artifact, while display name,
 * URL, packaging and license come from the project.
 */
package com.atlassian.plugin.maven.license

import org.apache.maven.artifact.Artifact
import org.apache.maven.project.MavenProject

import scala.collection.JavaConverters._
import scala.reflect.io.{Path => RPath}

/**
 * project is passed by name, so each member that reads it evaluates the supplied expression again.
 */
class ArtifactDetails(artifact: Artifact, val path: GAVPath, project: => MavenProject, val ignoredScopes: Array[String]) extends ArtifactWrapper {

  override def bomString: String = s"${gav.g}:${gav.a}:${gav.v}:${project.getPackaging}"

  override def gav: GAV = ArtifactDetails.gav(artifact)

  /**
   * Binary unless the scope is listed in ignoredScopes, e.g. scope "test" with ignoredScopes
   * ["test"] gives false.
   */
  override def isBinary: Boolean = !ignoredScopes.contains(scope)

  override def isPom: Boolean = artifact.getType == "pom"

  override def license: Option[License] = {
    // Falls back to the parent project's licenses when the project declares none
    def resolveLicense(p: MavenProject): Option[org.apache.maven.model.License] = p.getLicenses.asScala.headOption.orElse {
      Option(p.getParent).flatMap(resolveLicense)
    }

    resolveLicense(project).map(l => License(l.getName, Option(project.getUrl)))
  }

  override def resolvedPath: Option[RPath] = if (artifact.getFile != null && artifact.getFile.exists) Some(RPath(artifact.getFile)) else None

  override def isSnapshot: Boolean = artifact.isSnapshot

  override def name: String = Option(project.getModel.getName).getOrElse(artifact.getArtifactId)

  override def url: Option[String] = Option(project.getUrl)

  override def scope: String = artifact.getScope
}

object ArtifactDetails {
  def gav(artifact: Artifact) = GAV(artifact.getGroupId, artifact.getArtifactId, artifact.getVersion)
}
