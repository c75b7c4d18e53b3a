package com.atlassian.plugin.maven.license

import org.apache.maven.plugin.MojoExecutionException

import scala.reflect.io.Path

object OverrideProperties {

  def apply(path: Path): Map[GAV, License] = PathUtils.getProperties(path).get.flatMap { case (gav, value) =>
    // Keys must be group--artifact--version; keys that split into any other number of parts are
    // dropped.
    gav.split("--") match {
      case Array(g, a, v) => Some(GAV(g, a, v) -> License(value, None))
      case _ => None
    }
  }.toMap

}

object NonMavenProperties {
  val NON_MAVEN_ENTRY = "(.+)--(.+)".r

  def apply(path: Path): Iterable[ArtifactWrapper] = PathUtils.getProperties(path).get.collect {
    // The greedy first group means a--b--1.0 gives name a--b and version 1.0.
    case (NON_MAVEN_ENTRY(name, version), scope) =>
      NonMavenArtifact(GAV(OTHER, name, version.replace("\\:", ":")), scope)
    case a => throw new MojoExecutionException("Error when parsing the non-maven dependency. Expected (component--version, scope [binary|test]), found " + a)
  }
}

case class NonMavenArtifact(gav: GAV, scope: Scope) extends ArtifactWrapper {
  override def bomString: String = gav.v
  /**
   * Any scope other than "binary" counts as not binary.
   */
  override def isBinary: Boolean = scope == "binary"
  override def license: None.type = None
  override def name: String = gav.a
  override def path: Vector[Nothing] = Vector()
  override def url: None.type = None
  override def resolvedPath: None.type = None
}
