package com.atlassian.plugin.maven.license

/**
 * Holds a stored value that may be absent, in which case get is empty.
 */
trait FileStore[A] {
  def get: java.util.Optional[A]

  def write(value: A): Unit
}

/** A license for a given artifact.
  */
trait StoredLicense {
  def license: FileStore[License]

  def text: FileStore[String]

  def copyrights: FileStore[Copyright]

  def trusted: Boolean
}
