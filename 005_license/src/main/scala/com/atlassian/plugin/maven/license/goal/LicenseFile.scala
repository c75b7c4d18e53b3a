/*
 * Builds a license file name from coordinates, such as g--a--v.txt, and leaves out the group part
 * when it is OTHER.
 */
package com.atlassian.plugin.maven.license.goal

import com.atlassian.plugin.maven.license.GAV
import com.atlassian.plugin.maven.license.OTHER

object LicenseFile {

  def apply(gav: GAV) = gav.g match {
    case OTHER => s"${gav.a}--${gav.v}.txt"
    case _ => s"${gav.g}--${gav.a}--${gav.v}.txt"
  }
}
