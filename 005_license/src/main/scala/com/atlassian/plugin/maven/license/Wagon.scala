/*
 * Wraps a Maven StreamWagon in a small Wagon interface. The factory looks up the wagon and
 * credentials for a repository id and URL, connects at once, and returns an object whose exists
 * and get calls use that open connection. Callers must call disconnect when done, as SourceManager
 * does in finally blocks.
 */
package com.atlassian.plugin.maven.license

import java.io.ByteArrayOutputStream

import org.apache.maven.artifact.manager.WagonManager
import org.apache.maven.wagon.{StreamWagon, TransferFailedException}
import org.apache.maven.wagon.authentication.AuthenticationInfo
import org.apache.maven.wagon.repository.Repository

class WagonFactory(wagonManager: WagonManager) {
  def apply(repoId: String, repoUrl: String): Wagon = {
    val repo = new Repository(repoId, repoUrl)
    // The cast throws ClassCastException if the wagon for the URL's protocol is not stream-based.
    val streamingWagon = wagonManager.getWagon(repo).asInstanceOf[StreamWagon]
    val auth = wagonManager.getAuthenticationInfo(repoId)
    streamingWagon.connect(repo, auth)
    new Wagon {
      def exists(url: String) = streamingWagon.resourceExists(url)

      def get(url: String): Option[String] = {
        val baos = new ByteArrayOutputStream
        try {
          streamingWagon.getToStream(url, baos)
          Some(baos.toString)
        } catch {
          // Only transfer failures map to None, and the body is decoded with the platform default
          // charset.
          case e: TransferFailedException => None
        }
      }

      def getAuth(): AuthenticationInfo = auth

      def disconnect(): Unit = streamingWagon.disconnect()
    }
  }
}

trait Wagon {
  def exists(url: String): Boolean

  def get(url: String): Option[String]

  def getAuth(): AuthenticationInfo

  def disconnect(): Unit
}
