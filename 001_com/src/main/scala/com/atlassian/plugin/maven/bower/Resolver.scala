package com.atlassian.plugin.maven.bower

import java.io.File

import org.apache.maven.plugin.logging.Log
import org.codehaus.plexus.util.FileUtils
import sys.process.{Process, ProcessBuilder, ProcessLogger}
import util.parsing.json.JSONObject

/** Resolve Bower dependencies using git checkouts. */
class Resolver(dir: File, registry: Registry, log: Log) {

  /**
   * Empty means no flag; callers filter it out so git never gets an empty argument.
   */
  val progress = if (log.isDebugEnabled) "--progress" else ""
  val quietLogger = ProcessLogger(s => ())

  def resolve(dep: Dep) = {
    val cwd = new File(dir, dep.name)

    def defaultExec(logger: ProcessLogger): ProcessBuilder => Unit = (process) => {
      // A null logger sends git output straight to the console.
      val exit = if (logger == null) process ! else process ! logger
      if (exit > 0)
        sys.error("Error running: " + process)
    }

    def run[T](cmd: Seq[String], exec: ProcessBuilder => T, cwd: File): T = {
      exec(Process(cmd, cwd))
    }

    def matchVersion(dep: Dep, cwd: File) = {
      // Prefer a matching tag, otherwise accept the version if git can resolve it as a revision
      Version(dep.version).filter(run(Seq("git", "tag"), _.lines, cwd))
        .orElse(Some(dep.version).filter(sha => !sha.startsWith("-") &&
          run(Seq("git", "rev-parse", sha), _ ! quietLogger == 0, cwd)))
    }

    def checkout(dep: Dep, cwd: File) = {
      // orElse takes its argument by name, so the error is raised only when no version matches.
      matchVersion(dep, cwd).map {
        version =>
          run(Seq("git", "checkout", version), defaultExec(quietLogger), cwd)
          // Metadata is written only for names the registry knows.
          registry(dep.name).foreach {
            cloneUrl =>
              writeMetadata(cwd, dep)
          }
      }.orElse(sys.error("Invalid version '%s' for %s".format(dep.version, cwd)))
    }

    if (!cwd.exists) {
      registry(dep.name) match {
        case Some(cloneUrl) =>
          // "--" keeps a URL starting with "-" from being read as a git option.
          val cmd = Seq("git", "clone") ++ Seq(progress).filter(_.nonEmpty) ++ Seq("--", cloneUrl, cwd.getPath)
          // Runs from the parent because the target directory does not exist yet.
          run(cmd, defaultExec(null), cwd.getParentFile)
          checkout(dep, cwd)
        case None =>
          sys.error("Not found: " + dep.name)
      }
    } else {
      // A fetch happens only when the version cannot be found in the existing checkout.
      matchVersion(dep, cwd) match {
        case Some(sha) =>
          checkout(dep, cwd)
        case None =>
          run(Seq("git", "fetch") ++ Seq(progress).filter(_.nonEmpty), defaultExec(null), cwd)
          checkout(dep, cwd)
      }
    }
    cwd
  }

  def writeMetadata(depDir: File, dep: Dep) {
    val orig = new File(depDir, "bower.json")
    val file = new File(depDir, ".bower.json")
    if (orig.exists) {
      FileUtils.copyFile(orig, file)
    } else {
      // In case the dependency does not have a bower.json file, generate a minimal one.
      val json = new JSONObject(Map("name" -> dep.name, "version" -> dep.version))
      FileUtils.fileWrite(file.getAbsolutePath, json.toString())
    }
  }
}

object Resolver {
  /**
   * Returns the exit code of the reset or the clone; the fetch's exit code is ignored.
   */
  def cloneOrUpdate(dest: File, cloneUrl: String, log: Log): Int = {
    val progress = if (log.isDebugEnabled) "--progress" else ""
    if (dest.exists) {
      log.info("Updating Bower module '%s' from '%s'".format(dest.getName, cloneUrl))
      Process("git fetch %s".format(progress), dest).!
      // Discards local changes so the checkout matches origin/master.
      Process("git reset --hard origin/master", dest) ! ProcessLogger(s => ())
    } else {
      log.info("Cloning Bower module '%s' from '%s'".format(dest.getName, cloneUrl))
      Process(Seq("git", "clone") ++ Seq(progress).filter(_.nonEmpty) ++ Seq("--", cloneUrl, dest.getPath)).!
    }
  }
}
