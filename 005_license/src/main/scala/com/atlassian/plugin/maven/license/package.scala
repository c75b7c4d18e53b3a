/*
 * Type aliases and the OTHER group id that SourceManager.filter excludes.
 */
package com.atlassian.plugin.maven

package object license {
  type LicenseType = String
  val OTHER: String = "other"
  type Scope = String
  type GAVPath = Vector[String]
}
