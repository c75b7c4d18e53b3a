/*
 * Downloads the sources of each dependency the source manager's filter selects, and redeploys them
 * as sources jars when the flag is true. It then records those dependencies in a text file,
 * deploys that file under the project's own coordinates, and returns no log entries.
 */
package com.atlassian.plugin.maven.license.goal

import com.atlassian.plugin.maven.license._

import scala.reflect.io.Path

object OpenSource extends Goal[Boolean] {
  def apply(args: GoalArgs): (Boolean) => Iterable[Log] = (deploySources: Boolean) => {
    val manager = args.sourceManager
    val licenses = args.licenses.filter(manager.filter)
    val lines = licenses.map { op =>
      val artifact = args.sourceManager.getArtifact(op.artifact.gav)
      args.sourceManager.downloadArtifact(artifact)
      Option(artifact.getFile) match {
        case Some(file) =>
          if (deploySources) {
            args.sourceManager.deployArtifact(op.artifact.gav, "sources", "jar", file)
          }
        case None =>
          args.log(Warn("Could not find sources file for " + op.artifact.gav))
      }
      // The line is added even when no file was found, so the list names every selected
      // dependency.
      op.artifact.bomString + ":sources"
    }
    val successFile: Path = Path("target/resolved-sources.txt")
    successFile.toFile.printlnAll(lines: _*)
    val project = args.sourceManager.project
    // Drops the snapshot suffix, so a project at version 1.2-SNAPSHOT deploys the list as 1.2.
    val projectGav = GAV(project.getGroupId, project.getArtifactId, project.getVersion.replace("-SNAPSHOT", ""))
    args.sourceManager.deployArtifact(projectGav, "sources", "txt", successFile.jfile)
    Seq()
  }
}
