package com.atlassian.plugin.maven.bower

import java.io.File

import org.apache.maven.plugin.logging.Log

import scala.concurrent.duration._
import scala.concurrent.{Await, ExecutionContext, Future}
import scala.io.{BufferedSource, Source}

class Bower(outputDirectory: File, inputFile: File, registryUrl: String, registryCloneUrl: String, excludes: Array[String], log: Log) {
  val cacheDir = new File(sys.props("user.home"), ".bower-maven/packages")

  def fetchModules(): Unit = {
    resolveAndCopyModules()
  }

  def showLicenses(): Unit = {
    val moduleLines = for (pkg <- getModules) yield {
      val licenseList = for {
        lic <- pkg.licenses
      } yield {
        lic.`type` + lic.url.map(" @ " + _).getOrElse("")
      }

      val licenses = if (licenseList.isEmpty) List("None") else licenseList

      "%s (%s)".format(pkg.name, licenses.mkString(","))
    }

    val spacer = "-" * 72

    (List(spacer,"LICENSES",spacer) ++ moduleLines ++ List(spacer)).foreach(log.info)
  }

  private def resolveAndCopyModules() = {
    outputDirectory.mkdirs()

    // Copies run in parallel, so the order of these log lines varies between runs; a package that
    // several others depend on is copied once. Each call to getModules reloads the registry and
    // resolves everything again.
    getModules.groupBy(_.name).values.map(_.head).par.foreach(pack => {
      log.info("Copying packages from %s into %s".format(pack.name, outputDirectory))
      Copy.copy(new File(cacheDir, pack.name), new File(outputDirectory, pack.name), pack.ignore)
    })
  }

  private def loadRegistry: Registry = {
    Option(registryCloneUrl) match {
      // A null or empty clone URL falls back to fetching the registry from registryUrl.
      case Some(cloneUrl) if !cloneUrl.isEmpty =>
        val registryDir = new File(cacheDir, "bower-maven-registry")
        Resolver.cloneOrUpdate(registryDir, cloneUrl, log)
        Registry(Source.fromFile(new File(registryDir, "registry.json")))

      case _ =>
        Registry(Source.fromURL(registryUrl))
    }
  }

  private def getModules: List[Package] = {
    val registry = loadRegistry
    implicit val ec = ExecutionContext.global
    val resolver = new Resolver(cacheDir, registry, log)

    cacheDir.mkdirs()

    // inputFile may name the description file itself or the directory that holds it.
    val startDir = if (inputFile.isFile) inputFile.getParentFile else inputFile

    // Resolves the package in the given directory and all of its non-excluded dependencies;
    // a directory without a package description yields a bare package named after it. Dependencies
    // resolve in parallel, but one resolve of the package cache runs at a time.
    def recursiveResolve(parent: File): Future[List[Package]] = {
      Package.parse(openFile(parent)).map(pkg =>
        Future.sequence(pkg.dependencies.filter(dep => !excludes.contains(dep.name)).map(dep => Future(resolver.synchronized(resolver.resolve(dep)))
          .flatMap(recursiveResolve)))
          .map(_.flatten)
          .map(pkg :: _)

      ).getOrElse(Future.successful(List(new Package(parent.getName))))
    }

    // The first entry is the start package itself
    Await.result(recursiveResolve(startDir), 5.minutes).tail
  }

  /**
   * Returns None when the named file is absent, which Package.parse takes to mean no description.
   */
  private def openFile(parent: File)(name: String): Option[BufferedSource] = Some(new File(parent, name))
    .filter(_.isFile).map(Source.fromFile)

}
