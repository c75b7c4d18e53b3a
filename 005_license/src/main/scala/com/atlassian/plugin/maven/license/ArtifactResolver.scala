package com.atlassian.plugin.maven.license

import org.apache.maven.artifact.Artifact

/**
  * @param parent The artifact that contained the artifact
  * @param artifact The artifact.
  * @param path The path within its parent that the artifact resides.
  */
case class NestedArtifact(parent: Artifact, artifact: Artifact, path: GAVPath)
