/*
 * Writes each license that has text to its own file under the given directory, named by
 * LicenseFile, and logs one Info per file; licenses without text are skipped.
 */
package com.atlassian.plugin.maven.license.goal

import java.io.File

import scala.reflect.io.Path
import scala.reflect.io.Path.string2path

object Download extends Goal[File] {
  def apply(args: GoalArgs): (File) => Iterable[Log] = { directory =>
    args.licenses.flatMap { ops =>
      ops.text.map({ license =>
        val file = Path(directory) / LicenseFile(ops.artifact.gav)
        val parent = file.parent
        parent.createDirectory()
        file.toFile.writeAll(license)
        Info("Downloaded: " + file)
      })
    }
  }
}
