package com.atlassian.plugin.maven.license

/**
 * Holds a stored value that may be absent, in which case get is None.
 */
trait LicenseFile[A] {
  def get: Option[A]

  def write(value: A): Unit
}

/** A license for a given artifact.
  */
trait StoredLicense {
  def license: LicenseFile[License]

  def text: LicenseFile[String]

  def trusted: Boolean
}
