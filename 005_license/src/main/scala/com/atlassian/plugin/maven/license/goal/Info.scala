/*
 * Wraps an informational message as a Log value; equality compares the message text.
 */
package com.atlassian.plugin.maven.license.goal

case class Info(message: String) extends Log
