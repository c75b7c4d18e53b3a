/*
 * Builds a lookup that sends a SHA-1 to an Artifactory checksum search and turns the first hit's
 * repository path into GAV coordinates. apply captures the credentials and returns a function, and
 * each call makes one Basic-authenticated HTTP request, reads the whole body, parses it as JSON
 * and hands it to gavFromJson.
 */
package com.atlassian.plugin.maven.license

import java.io.InputStream
import java.net.{HttpURLConnection, URL}

import org.apache.commons.io.IOUtils

import scala.util.parsing.json.JSON

object ArtifactoryHash {

  final private val SHA1_SEARCH_PATH: String = "/api/search/checksum?sha1=%s"
  final private val ARTIFACTORY_BASE_URL: String = "https://packages.repository.example"

  def apply(username: String, password: String): String => Option[GAV] = {
    sha: String => {
      try {
        val userPassword = username + ":" + password
        val encoding: String = java.util.Base64.getEncoder.encodeToString(userPassword.getBytes)
        val uc: HttpURLConnection = new URL(ARTIFACTORY_BASE_URL + String.format(SHA1_SEARCH_PATH, sha)).openConnection().asInstanceOf[HttpURLConnection]
        uc.setRequestProperty("Authorization", "Basic " + encoding)
        uc.setRequestProperty("X-Result-Detail", "info")
        uc.getResponseCode
        val stream: InputStream = uc.getInputStream
        val artifactoryAnswer: Option[String] = try Option(new String(IOUtils.toByteArray(stream))) finally stream.close()
        artifactoryAnswer.map(JSON.parseFull).flatMap(gavFromJson)
      } catch {
        case e: Throwable => {
          None
        }
      }
    }
  }

  // The first result's path ends in group/artifact/version/file
  private def gavFromJson(result: Option[Any]): Option[GAV] = {
    result.headOption.map { data =>
      val firstResult = data.asInstanceOf[Map[String, Any]].getOrElse("results", List.empty).asInstanceOf[List[Map[String, Any]]].headOption
      if (firstResult.nonEmpty) {
        firstResult.get.getOrElse("path", "") match {
          case p: String =>
            // Example: "/org/foo/bar/1.0/bar-1.0.jar" reversed is [bar-1.0.jar, 1.0, bar, foo,
            // org]. Dropping the file name gives version 1.0, artifact bar and group org.foo, and
            // fewer than four segments gives None.
            val paths = p.stripPrefix("/").split("/").reverse
            if (paths.length > 3) {
              val gav = paths.tail
              val version = gav.head
              val artifact = gav.tail.head
              val group = gav.tail.tail.reverse.mkString(".")
              return Option(GAV(if (group == "org.JSON") {
                "org.json"
              } else {
                group
              }, artifact, version))
            }
            return None
          case _ =>
        }
      }
      return None
    }
  }
}
