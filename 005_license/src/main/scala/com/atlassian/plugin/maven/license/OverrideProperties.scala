/*
 * Turns two kinds of properties files into plugin data. Override keys of the form
 * group--artifact--version map to a License built from the value. Non-Maven scope entries become
 * NonMavenArtifact objects, and a malformed non-Maven key is rejected by exception.
 */
package com.atlassian.plugin.maven.license

import java.io.{File, IOException}

import scala.jdk.CollectionConverters._
import scala.reflect.io.Path

object OverrideProperties {

  def apply(file: File): java.util.Map[GAV, License] = PathUtils.getProperties(Path(file)).get.flatMap { case (gav, value) =>
    // Keys without exactly three parts are skipped; e.g. a--b--c--1.0 splits into four.
    gav.split("--") match {
      case Array(g, a, v) => Some(new GAV(g, a, v) -> new License(value))
      case _ => None
    }
  }.toMap.asJava

}

object NonMavenProperties {
  // Entries look like name--version.(license|scope|url)=value; the scope entries name the artifacts
  val NON_MAVEN_ENTRY = "(.+)--(.+)\\.(license|scope|url)".r

  @throws[IOException]
  @throws[NonMavenPropertiesException]
  def parse(file: File): java.util.Collection[ArtifactWrapper] = PathUtils.getProperties(Path(file)).get.toSeq.flatMap {
    // The greedy first group means a--b--1.0.scope gives name a--b and version 1.0.
    case (NON_MAVEN_ENTRY(name, version, "scope"), scope) =>
      Some(new NonMavenArtifact(new GAV(OTHER, name, version.replace("\\:", ":")), scope, PackageManager.OTHER): ArtifactWrapper)
    // License and url entries are recognised but produce no artifact.
    case (NON_MAVEN_ENTRY(_, _, _), _) => None
    case entry => throw new NonMavenPropertiesException("Error when parsing the non-maven dependency. Expected (component--version.scope, [binary|test]), found " + entry)
  }.asJavaCollection
}
