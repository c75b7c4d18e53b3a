package com.atlassian.plugin.maven.license

import java.io.{PrintWriter, File}

trait JUnitReporter {
  def generateReport(licenses: Seq[CompositeLicenseOps], reportDirectory: File)

  def saveReport(report: String, reportDirectory: File) =
  {
    reportDirectory.mkdirs()
    val printer  = new PrintWriter(new File(reportDirectory, "licenseCheck.xml"))
    printer.write(report)
    printer.close()
  }
}

trait JUnitReporterError extends JUnitReporter {
  def asTestCase(item: String): scala.xml.Elem
  private def getJUnitReport(items: Traversable[String]) =
    <testsuite name="License Check" package="com.atlassian.plugin.maven.license">
      {items.map(l => asTestCase(l))}
    </testsuite>

  // argh licenseRepoUrl - only needed for missing licenses :/
  def generateReport(notFound: Seq[CompositeLicenseOps], reportDirectory: File) = {
    val licenses  = notFound.map(l => l.artifact.print).sorted
    val report   = getJUnitReport(licenses).toString()
    saveReport(report, reportDirectory)
  }
}

object JUnitReporterSuccess extends JUnitReporter {
  def generateReport(licenses: Seq[CompositeLicenseOps], reportDirectory: File)  = {
    val report =
      <testsuite name="License Check" package="com.atlassian.plugin.maven.license">
        <testcase name="verify licenses">
          <success>License verification was successful.</success>
        </testcase>
      </testsuite>.toString()

    saveReport(report, reportDirectory)
  }
}

class MissingLicenseReporter(licenseRepoUrl: String) extends JUnitReporterError {
  def asTestCase(item: String) = {
    val failureDesc = s"""
    |No license found for artifact: ${item}
    |
    |Please update the license repository, which can be found here: ${licenseRepoUrl}
    |
    |Check its README file for more information.
    """.stripMargin.trim
    <testcase name={"verify license (" + item + ")"}>
      <failure>{failureDesc}</failure>
    </testcase>
  }
}

object MissingSourcesReporter extends JUnitReporterError {
  def asTestCase(item: String) = {
    val failureDesc = s"""
    |The following artifact doesn't have sources available: ${item}
    |
    |Check https://docs.example/open-source-distro-build for more information.
    """.stripMargin.trim
    <testcase name={"check sources (" + item + ")"}>
      <failure>{failureDesc}</failure>
    </testcase>
  }
}
