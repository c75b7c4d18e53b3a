/*
 * Gives every goal the resolved licenses, the license repository, the source and build managers,
 * and a sink for log entries.
 */
package com.atlassian.plugin.maven.license.goal

import com.atlassian.plugin.maven.license.BuildManager
import com.atlassian.plugin.maven.license.CompositeLicenseOps
import com.atlassian.plugin.maven.license.LicenseRepo
import com.atlassian.plugin.maven.license.SourceManager

trait GoalArgs {

  def licenses: Seq[CompositeLicenseOps]

  def repo: LicenseRepo

  def sourceManager: SourceManager

  def buildManager: BuildManager

  def log(log: Log)

}
