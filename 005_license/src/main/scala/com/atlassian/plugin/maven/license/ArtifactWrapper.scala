/*
 * Common view of an artifact under license check, defaulting isPom and isSnapshot to false and
 * offering a printable label.
 */
package com.atlassian.plugin.maven.license

import scala.reflect.io.{Path => RPath}

trait ArtifactWrapper {
  def bomString: String

  def gav: GAV

  def isBinary: Boolean

  def isPom: Boolean = false

  def license: Option[License]

  def name: String

  def path: GAVPath

  def resolvedPath: Option[RPath]

  def scope: Scope

  def url: Option[String]

  def isSnapshot: Boolean = false

  def print: String =
    gav + (Some(path).filterNot(_.isEmpty).map(p => " from " + p.mkString("/")).getOrElse(""))
}
