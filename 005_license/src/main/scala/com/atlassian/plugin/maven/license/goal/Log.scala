/*
 * Defines the log levels that goals return; every level has a message, and Error also carries a
 * MojoFailureException.
 */
package com.atlassian.plugin.maven.license.goal

import org.apache.maven.plugin.MojoFailureException

trait Log {
  def message: String
}

object Log {
  case class Debug(message: String) extends Log

  case class Info(message: String) extends Log

  case class Warn(message: String) extends Log

  case class Error(message: String, exception: MojoFailureException) extends Log
}
