/*
 * Writes a CSV bill of materials with one row per dependency license, sorted case-insensitively
 * under a header line, then attaches it to the build with "bom" and "csv". When the flag is true
 * it also deploys the file under the project's coordinates. It returns a single Info naming the
 * file.
 */
package com.atlassian.plugin.maven.license.goal

import java.io.File
import java.util.Locale

import com.atlassian.plugin.maven.license.GAV

import scala.reflect.io.Path.jfile2path

object Bom extends Goal[(File, Boolean)] {
  def apply(args: GoalArgs): ((File, Boolean)) => Iterable[Log] = {
    case (bomFilepath, deployBom) =>
      val lines = args.licenses.map { ops =>
        val artifact = ops.artifact

        // A missing license name becomes UNKNOWN, and a missing URL falls back to the artifact URL
        // and then to an empty field. Commas inside a field become " - " so every row keeps six
        // columns; for example "GPL, v2" becomes "GPL -  v2".
        Seq(
          artifact.name,
          artifact.bomString,
          ops.license.map(_.name).getOrElse("UNKNOWN"),
          ops.license.flatMap(_.url).orElse(artifact.url).getOrElse(""),
          if (artifact.isBinary) "binary" else artifact.scope,
          artifact.path.mkString("/")
        ).map(_.replaceAll(",", " - ")).mkString(",")
      }.sortBy(_.toLowerCase(Locale.US))

      val bomFile = bomFilepath.toFile
      val parent = bomFile.parent
      parent.createDirectory()
      bomFile.printlnAll(Seq[String]("Component, GAV, License, URL, Scope, Path") ++ lines: _*)

      args.buildManager.attach("bom", "csv", bomFile)

      if(deployBom){
        val project = args.sourceManager.project
        // Every "-SNAPSHOT" in the version is removed, so 1.0-SNAPSHOT is deployed as 1.0.
        val projectGav = GAV(project.getGroupId, project.getArtifactId, project.getVersion.replace("-SNAPSHOT", ""))

        args.sourceManager.deployArtifact(gav = projectGav, classifier = "bom", packaging = "csv", file = bomFile.jfile)
      }

      Iterable(Info("Bom created " + bomFile.path))
  }
}
