package com.atlassian.plugin.maven.license

import PathUtils._

import scala.reflect.io.Path._
import scala.reflect.io.Path

/**
 * This requires each artifact to have it's own distinct folder in the store.
 *
 * GROUP is the groupId with '.' char replaced by the folder chracter
 * ARTIFACT is the artifactId
 * VERSION is the version string
 *
 * ROOT/[GROUP]/[ARTIFACT]/[VERSION]
 *
 * Within the GAV folder each artifact contains:
 * - License data: license.properties
 * - License full text: license.txt
 * - Marker files: ignore, trust
 *
 */
object FolderLicenseRepo {
  def apply(root: Path)(gav: GAV): Option[StoredLicense] = {
    // Group "org.foo" maps to ROOT/org/foo/ARTIFACT/VERSION.
    val dir = root / Path(gav.g.split("\\.")) / gav.a / gav.v
    // An ignore marker in the GAV folder or any ancestor below root hides the artifact; root's own
    // marker is never checked.
    val stop = dir :: dir.parents takeWhile {
      _ != root
    } exists {
      p => (p / "ignore").exists
    }

    if (stop) None else Some(valid(root, dir))
  }

  private def valid(root: Path, dir: Path) = new StoredLicense {
    val licenseFile = dir / "license.properties"
    val textFile = dir / "license.txt"

    def license = new LicenseFile[License] {
      def get = {
        if (licenseFile.exists) {
          // Throws if the properties file exists but cannot be read.
          val props = getProperties(licenseFile).get
          Some(License(props.getOrElse("type", "Unknown"), props.get("url")))
        } else None
      }

      def write(license: License) {
        dir.toDirectory createDirectory()
        licenseFile.toFile writeAll
          (Map("type" -> license.name) ++ (license.url map {
            url => Map("url" -> url)
          } getOrElse Map())).map {
            e => e._1 + "=" + e._2
          }.mkString("\n")
      }
    }

    def text = new LicenseFile[String] {
      def get = FileUtils.safeSlurp(textFile)

      def write(text: String) {
        dir.toDirectory createDirectory()
        textFile.toFile writeAll text
      }
    }

    // Only ancestors below root count, so a trust marker in the GAV folder itself has no effect.
    def trusted = dir.parents takeWhile (_ != root) exists (p => (p / "trust").exists)
  }
}
