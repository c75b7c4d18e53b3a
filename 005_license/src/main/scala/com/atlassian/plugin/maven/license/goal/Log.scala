package com.atlassian.plugin.maven.license.goal

/**
 * An entry that a goal returns to report its outcome.
 */
trait Log

/**
 * Keeps the exception alongside the message.
 */
case class Error(message: String, ex: Exception) extends Log
