/*
 * Turns credentials into a SHA lookup that asks ArtifactoryHash first and NexusHash only when that
 * finds nothing.
 */
package com.atlassian.plugin.maven.license

object DualHashResolver {
  def apply(username: String, password: String): (String => Option[GAV]) = {
    (sha: String) => {
      // Wrapping orElse(null) in Option turns an empty Artifactory answer into None.
      var toRet = Option(ArtifactoryHash.apply(username, password).apply(sha, GavPath.empty()).orElse(null))
      if (toRet.isEmpty) toRet = NexusHash.apply(username, password).apply(sha)
      toRet
    }
  }
}
