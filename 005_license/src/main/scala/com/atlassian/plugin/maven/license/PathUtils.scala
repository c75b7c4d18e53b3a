/*
 * Reads a Java properties file or stream into an immutable Scala map. The path overload wraps
 * failures in a Try and turns a missing file into an IOException that names its absolute path.
 */
package com.atlassian.plugin.maven.license

import java.io.{FileNotFoundException, IOException, InputStream}
import java.util.Properties

import scala.collection.JavaConverters._
import scala.reflect.io.Path
import scala.util.Try


object PathUtils {
  def getProperties(path: Path): Try[Map[String, String]] = Try {
    try {
      getProperties(path.toFile.bufferedInput())
    } catch {
      case e: FileNotFoundException => throw new IOException(s"Not found: ${path.toAbsolute.toString()}", e)
    }
  }

  def getProperties(in: InputStream): Map[String, String] = {
    val props: Properties = new Properties()
    try {
      props.load(in)
    } finally {
      // The stream is closed even when load throws, so callers give up ownership of it.
      in.close()
    }
    props.asInstanceOf[java.util.Map[String, String]].asScala.toMap
  }
}
