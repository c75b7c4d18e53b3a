/*
 * Wraps a warning message as a Log value, the counterpart of Info.
 */
package com.atlassian.plugin.maven.license.goal

case class Warn(message: String) extends Log
