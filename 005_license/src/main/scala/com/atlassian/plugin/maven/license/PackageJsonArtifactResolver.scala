/*
 * Reads a package.json and turns each dependency into an NPM NonMavenArtifact with scope binary
 * under the OTHER group. Each version string is first checked to be a plain, possibly partial,
 * semantic version.
 */
package com.atlassian.plugin.maven.license

import java.io.File
import java.util.regex.Pattern

import com.fasterxml.jackson.databind.ObjectMapper

import scala.jdk.CollectionConverters._

class PackageJsonArtifactResolver {

  object versionUtils {
    val nr = "0|[1-9]([0-9])*"
    val part = s"($nr)|[-0-9A-Za-z]+"
    val parts = s"($part)(\\.($part))*"
    val pre = parts
    val build = parts
    val qualifier = s"(-($pre))?(\\+($build))?"
    val xr: String = nr
    /**
     * As whole strings, 1, 1.2 and 1.2.3-beta+build.5 match, while ^1.2.3, 1.x, 01.2 and 1.2-beta
     * do not, so npm ranges are refused.
     */
    val PARTIAL: String = s"($xr)(\\.($xr)(\\.($xr)(($qualifier))?)?)?"
  }

  def resolveArtifact(artifact: String, version: String): NonMavenArtifact = {
    val versionPattern =
      versionUtils.PARTIAL.r
    if (Pattern.matches(versionPattern.pattern.pattern, version))
      new NonMavenArtifact(new GAV(OTHER, artifact, version), "binary", PackageManager.NPM)
    else
      throw new RuntimeException(s"Could not parse version: $version for artifact: $artifact. Technically, it has to match pattern: ${versionPattern.pattern}")
  }

  /**
   * One artifact per entry of the file's "dependencies"; a file without them gives none.
   */
  def resolveFromPath(path: String): java.util.List[ArtifactWrapper] =
    // Each value is read with asText, so a single range such as ^4.0.0 aborts the whole call with
    // the RuntimeException.
    Option(new ObjectMapper().readTree(new File(path)).get("dependencies")).toSeq
      .flatMap(_.properties.asScala.toSeq.map(e => resolveArtifact(e.getKey, e.getValue.asText): ArtifactWrapper))
      .asJava
}
