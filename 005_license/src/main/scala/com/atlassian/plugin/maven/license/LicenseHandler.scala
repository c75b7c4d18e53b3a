/*
 * Turns each license goal into a function over that goal's argument tuple, bound to one mojo. Each
 * call builds fresh GoalArgs, runs the goal and passes its returned Logs to the Maven logger in
 * order.
 */
package com.atlassian.plugin.maven.license

import java.io.File

import scala.reflect.io.Path._
import com.atlassian.plugin.maven.license.goal._

class LicenseHandler(mojo: AbstractLicenseMojo) {
  def bom: ((File, Boolean)) => Unit =
    run(Bom)
  def download: File => Unit =
    run(Download)
  def openSource: Boolean => Unit =
    run(OpenSource)
  def verify: ((Boolean, String, File)) => Unit =
    run(Verify)
  def seed: ((String, String, File, Boolean)) => Unit =
    run(Seed)

  private def run[A](goal: Goal[A]) = { (args: A) =>
    // Lazy, so neither the repository nor the license list is built unless the goal reads repo or
    // licenses.
    lazy val licenseRepo      = LicenseRepo(mojo.licenseRepositoryUrl, mojo.cloneRepositoryPath)
    // Drops artifacts whose license the repository lists as ignored, then sorts by GAV string so
    // the order is stable.
    lazy val allLicenses      = new ArtifactResolver(mojo, licenseRepo.localSha1s).licenses(licenseRepo.get)
      .filterNot(_.license.exists(licenseRepo.ignored)).sortBy(_.artifact.gav.toString)
    val goalArgs              = new GoalArgs {
      def licenses                     = allLicenses
      // Defs rather than vals, so each access builds a new manager.
      def sourceManager                = new SourceManager(mojo, licenseRepo)
      def buildManager                 = new BuildManager(mojo.project, mojo.projectHelper)
      override def log(msg: Log): Unit = LicenseHandler.this.log(msg)
      override def repo: LicenseRepo   = licenseRepo
    }
    val effect: Iterable[Log] = goal(goalArgs)(args)

    effect.foreach(log)
  }
  private def log(log: Log): Unit     = log match {
    case Info(msg)      => mojo.getLog.info(msg)
    case Warn(msg)      => mojo.getLog.warn(msg)
    // The message is logged and then the exception is rethrown, so later Logs are never emitted.
    case Error(msg, ex) =>
      mojo.getLog.error(msg)
      throw ex
  }
}
