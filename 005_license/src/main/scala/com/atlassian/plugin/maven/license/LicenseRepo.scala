/*
 * Keeps a local git clone of a license repository current and reads its cache files: a sha1-to-GAV
 * table, sets of source and ignored license names, and a merge table that maps alias license names
 * to a canonical one. LicenseRepo.apply clones or pulls before building the repo, whose lazy
 * fields each read their file on first use. The ignored and sources checks first rename a license
 * through the merge table, and a missing file reads as empty.
 */
package com.atlassian.plugin.maven.license

import scala.reflect.io.Path

import sys.process._

import java.io.{FileNotFoundException, IOException}

object FileUtils {
  /**
   * A missing file yields None quietly; other IOExceptions, including bad UTF-8, print a warning
   * first, and the source is closed even if f throws.
   */
  private def load[A](path: Path)(f: Iterator[String] => A): Option[A] =
    try {
      val source = scala.io.Source.fromFile(path.jfile)(scala.io.Codec.UTF8)
      try Some(f(source.getLines)) finally source.close()
    } catch {
      case e: FileNotFoundException =>
        None
      case io: IOException =>
        Console.err.println(s"Error reading $path: ${io.getMessage}. Make sure it's a UTF8 file. ")
        None
    }

  def lines(path: Path): Seq[String] = load(path)(_.toSeq).getOrElse(Seq.empty)
  def safeSlurp(path: Path): Option[String] = load(path)(_.mkString("\n"))
}
object LocalSha1s {
  def apply(dir: Path): Map[String, GAV] = {
    val toRet = collection.mutable.Map[String, GAV]()
    FileUtils.lines(dir / "local.sha1.cache").foreach {
      line =>
        val fields = line.split(":")
        // Only lines with exactly four fields count: "abc:g:a:1.0" maps abc to GAV(g, a, 1.0), and
        // a repeated sha1 keeps its last entry.
        if (fields.length == 4) {
          toRet.put(fields(0), GAV(fields(1), fields(2), fields(3)))
        }
    }

    toRet.toMap
  }
}
object Sources {
  def apply(dir: Path): String => Boolean = FileUtils.lines(dir / "license.sources").toSet
}

object IgnoredLicenses {
  def apply(dir: Path): String => Boolean = FileUtils.lines(dir / "license.ignored").toSet
}
object Merge {
  def apply(dir: Path): License => License = {
    // Each line is "target|alias|alias...": every alias maps to the first name on the line
    val lookup: Map[String, String] = FileUtils.lines(dir / "license.merge").flatMap {
      line =>
        line.split("\\|").splitAt(1) match {
          // "MIT|Expat|X11" yields Expat -> MIT and X11 -> MIT, while a line without "|" yields
          // nothing.
          case (Array(h), t) => t.map(_ -> h)
          case _ => Seq()
        }
    }.toMap

    license: License =>
      lookup.get(license.name)
        .map (name => license.copy(name = name))
        .getOrElse(license)

  }
}
class LicenseRepo(cache: Path) {
  lazy val localSha1s: Map[String, GAV] = LocalSha1s(cache)
  lazy val merge = Merge(cache)
  /**
   * Because the name is merged first, an alias counts as ignored when its target name is listed.
   */
  lazy val ignored = (merge andThen (_.name)).andThen(IgnoredLicenses(cache))
  lazy val sources = (merge andThen (_.name)).andThen(Sources(cache))
  def get: GAV => Option[StoredLicense] =
    gav => FolderLicenseRepo(cache)(gav)
}

object LicenseRepo {
  def apply(url: String, cache: Path): LicenseRepo = {
    createOrUpdate(url, cache)
    new LicenseRepo(cache)
  }
  private def createOrUpdate(url: String, cache: Path): Unit =
    if (cache.exists) {
      // !! throws if git exits with a nonzero status, so a failed pull stops construction.
      Process(Seq("git", "pull"), cache.jfile) !!
    } else {
      val parent = cache.toDirectory.parent
      // The parent must exist before git clones into the cache path.
      parent.createDirectory()
      Process(Seq("git", "clone", url, cache.toString())) !!
    }
}
