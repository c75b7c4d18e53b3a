/*
 * A goal turns the shared GoalArgs into a function from its parameter to log entries.
 */
package com.atlassian.plugin.maven.license.goal

import com.atlassian.plugin.maven.license.CompositeLicenseOps

trait Goal[A] {

  type Licences = Seq[CompositeLicenseOps]
  type LicenseRepo = com.atlassian.plugin.maven.license.LicenseRepo

  def apply(args: GoalArgs): A => Iterable[Log]

}
