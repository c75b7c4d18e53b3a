/*
 * Gathers the text of LICENSE and NOTICE files inside an archive, using TrueZIP's directory view
 * so that nested archives and folders are searched recursively. The name/content pairs it finds
 * are sorted by lowercased name, descending, and joined with newlines. If nothing is found, the
 * result is None.
 */
package com.atlassian.plugin.maven.license

import de.schlichtherle.truezip.file.{TFile, TFileInputStream}
import org.apache.commons.io.IOUtils

import scala.reflect.io.Path

object NestedLicenseFiles {

  /** If the given file is a zip or jar, search for nested LICENSE and NOTICE files */
  def apply(resolvedPath: Path): Option[String] = {
    // Reverse name order puts, e.g., notice.txt, notice, license.txt and license in that sequence.
    def content = nestedLicenseFiles(new TFile(resolvedPath.jfile))
      .sortBy(_._1)(Ordering[String].reverse)
      .map(_._2)

    if (content.isEmpty)
      None
    else
      Some(content.mkString("\n"))
  }

  private def nestedLicenseFiles(zip: TFile): Seq[(String, String)] = {
    // A null from listFiles, as for a plain file, becomes an empty list.
    val files = Option(zip.listFiles()).toSeq.flatten
    Seq(
      files.flatMap(nestedLicenseFiles),
      files.filter(isLicenseFile).map(file => (file.getName.toLowerCase, fileContent(file)))
    ).flatten
  }

  import scala.collection.JavaConverters._

  private def fileContent(tFile: TFile): String = {
    val tFileInputStream = new TFileInputStream(tFile.toNonArchiveFile)
    try {
      IOUtils.readLines(tFileInputStream).asScala.mkString("\n")
    } finally {
      tFileInputStream.close()
    }
  }

  private def isLicenseFile(file: TFile): Boolean = {
    // The match is whole-name and case-insensitive: LICENCE, license.TXT and Notice pass, but
    // LICENSE.md does not.
    file.isFile && file.getName.matches("(?i)licen[cs]e(?:\\.txt)?|notice(?:\\.txt)?")
  }

}
