/*
 * Deploys, downloads and looks up Maven artifacts, by default the sources jar of a GAV.
 * deployArtifact opens a wagon to the configured repository and returns early if the artifact path
 * already exists there. Otherwise it runs the deploy-file goal in a separate Maven invocation on a
 * temporary copy of the file. verify reports whether the local repository, the license repository
 * or any remote repository holds the sources jar. filter selects binary, non-POM artifacts outside
 * the OTHER group whose license is among the repo's sources.
 */
package com.atlassian.plugin.maven.license

import java.io.File
import java.util.Properties

import org.apache.maven.artifact.Artifact
import org.apache.maven.artifact.repository.DefaultArtifactRepository
import org.apache.maven.artifact.repository.layout.DefaultRepositoryLayout
import org.apache.maven.artifact.resolver.ArtifactNotFoundException
import org.apache.maven.project.MavenProject
import org.apache.maven.shared.invoker.{InvocationResult, DefaultInvocationRequest, DefaultInvoker}

import scala.collection.JavaConverters._
import scala.reflect.io.Path

class SourceManager(mojo: AbstractLicenseMojo, repo: LicenseRepo) {

  private def licenseMavenRepository = new DefaultArtifactRepository(
    mojo.repositoryId,
    mojo.repositoryUrl,
    new DefaultRepositoryLayout()
  )

  private val wagonFactory = new WagonFactory(mojo.wagonManager)

  val project: MavenProject = mojo.project

  def deployArtifact(gav: GAV, classifier: String, packaging: String, file: Path): Unit = {
    val w = wagonFactory(mojo.repositoryId, mojo.repositoryUrl)
    // The path comes from the local repository's layout but is checked on the remote one. The
    // wagon is disconnected whether or not the check throws.
    if (try w.exists(mojo.localRepository.pathOf(getArtifact(gav, packaging, classifier))) finally w.disconnect()) {
      return
    }
    deployArtifactForce(gav, classifier, packaging, file)
  }

  private def deployArtifactForce(gav: GAV, classifier: String, packaging: String, file: Path): Unit = {
    val request = new DefaultInvocationRequest()
    request.setGoals(List("org.apache.maven.plugins:maven-deploy-plugin:2.8.1:deploy-file").asJava)
    request.setShowErrors(true)

    val pomFile = new File(new File(mojo.localRepository.getBasedir), mojo.localRepository.pathOf(getArtifact(gav, "pom", "")))

    val tempFile: Path = File.createTempFile("temp", "jar")
    val tempFolder = new File(System.getProperty("java.io.tmpdir"), "license-maven-plugin-temp-directory")
    // mkdir returns false without error when the folder already exists; the folder serves as the
    // invoker's base directory.
    tempFolder.mkdir()
    request.setBaseDirectory(tempFolder)

    try {
      file.toFile copyTo tempFile

      val arguments = new Properties
      // Session user properties go in first, so the entries below override any with the same name.
      arguments.putAll(mojo.session.getUserProperties)
      arguments.putAll(Map(
        "groupId" -> gav.g,
        "artifactId" -> gav.a,
        "version" -> gav.v,
        "classifier" -> classifier,
        "packaging" -> packaging,
        "generatePom" -> "false",
        "file" -> tempFile.toAbsolute.path,
        "url" -> mojo.repositoryUrl,
        "repositoryId" -> mojo.repositoryId
      ).asJava)

      request.setProperties(arguments)
      val result: InvocationResult = new DefaultInvoker().execute(request)
      // A nonzero exit code from the child build becomes an exception wrapping its execution
      // exception.
      if (result.getExitCode != 0) {
        throw new Exception(result.getExecutionException)
      }
    } finally {
      // Cleanup runs on both success and failure; deleting the folder only succeeds if it is
      // empty.
      tempFile.delete()
      tempFolder.delete()
    }
  }

  def downloadArtifact(artifact: Artifact): Boolean = {
    try {
      mojo.artifactResolver.resolveAlways(artifact, mojo.remoteRepositories, mojo.localRepository)
      true
    } catch {
      // Only a missing artifact maps to false; other resolution errors propagate to the caller.
      case e: ArtifactNotFoundException => false
    }
  }

  def filter(ops: CompositeLicenseOps): Boolean =
    ops.artifact.isBinary && !ops.artifact.isPom && ops.artifact.gav.g != OTHER && ops.license.exists(repo.sources)

  /**
   * With the defaults, getArtifact(gav) names the jar with the sources classifier;
   * deployArtifactForce passes "pom" and "" to get the plain POM.
   */
  def getArtifact(gav: GAV, packaging: String = "jar", classifier: String = "sources"): Artifact = {
    mojo.artifactFactory.createArtifactWithClassifier(gav.g, gav.a, gav.v, packaging, classifier)
  }

  def verify(gav: GAV): Boolean = {
    val sources = getArtifact(gav)
    // Repositories are checked in list order and the search stops at the first hit; each check
    // opens a new wagon connection and closes it.
    List(
      mojo.localRepository,
      licenseMavenRepository
    ) ++ mojo.remoteRepositories.asScala exists { repo =>
      val w = wagonFactory(repo.getId, repo.getUrl)
      try w.exists(repo.pathOf(sources)) finally w.disconnect()
    }
  }
}
