/*
 * Checks that every binary dependency has a license and, when asked, that the selected
 * dependencies have sources. It takes a flag, the license repository URL and a report directory.
 * On failure it writes a missing-license or missing-sources report and returns one Error carrying
 * a MojoFailureException. On success it writes an empty JUnit success report and returns no logs.
 */
package com.atlassian.plugin.maven.license.goal

import java.io.File

import com.atlassian.plugin.maven.license.{CompositeLicenseOps, JUnitReporterSuccess, MissingLicenseReporter, MissingSourcesReporter}
import org.apache.maven.plugin.MojoFailureException

object Verify extends Goal[(Boolean, String, File)] {
  def apply(args: GoalArgs): ((Boolean, String, File)) => Iterable[Log] = { case (verifySources, licenseRepositoryUrl, reportDirectory) =>
    // A binary artifact fails when it has no license at all, or when it is not a pom and lacks
    // license text; poms need only the license.
    val notFound = args.licenses.filter(op => op.artifact.isBinary && (!op.license.isDefined || !op.artifact.isPom && !op.text.isDefined))
    if (!notFound.isEmpty) {
      new MissingLicenseReporter(licenseRepositoryUrl).generateReport(notFound, reportDirectory)
      Seq(Error(
        s"""
        |===============================================================
        |There are ${notFound.length} maven dependencies with no license:
        |
        |${printLicenses(notFound)}
        |
        |Please update the license repository, which can be found here:
        |
        |$licenseRepositoryUrl
        |
        |Check its README file for more information.
        |===============================================================
        """.stripMargin, new MojoFailureException("There are some dependencies with missing licenses, please review them.")))

    } else if (verifySources) {
      // Sources are checked only after all licenses pass, so a run reports at most one kind of
      // failure.
      checkSources(args, reportDirectory)
    } else {
      JUnitReporterSuccess.generateReport(Seq(), reportDirectory)
      Seq()
    }
  }

  private def checkSources(args: GoalArgs, reportDirectory: File): Seq[Error] = {
    // A dependency counts as missing only if the filter selects it and verify finds no sources for
    // its coordinates.
    val notFound = args.licenses.filter(op => args.sourceManager.filter(op) && !args.sourceManager.verify(op.artifact.gav))
    if (notFound.isEmpty) {
      JUnitReporterSuccess.generateReport(Seq(), reportDirectory)
      Seq()
    } else {
      MissingSourcesReporter.generateReport(notFound, reportDirectory)
      Seq(Error(
        s"""
        |===============================================================
        | The following artifacts don't have sources available
        |
        |${printLicenses(notFound)}
        |
        | Check https://intranet.example/questions/missing-sources for more information.
        |===============================================================
        """.stripMargin, new MojoFailureException("It wasn't possible to find the sources of all required dependencies. See message above for details. ")))
    }
  }

  /**
   * Sorts the printed artifacts and puts a dash before each, so entries b and a give " - a\n - b".
   */
  private def printLicenses(notFound: Seq[CompositeLicenseOps]) = notFound.map(_.artifact.print).sorted.mkString(" - ", "\n - ", "")
}
