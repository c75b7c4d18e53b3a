package com.atlassian.plugin.maven.license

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
 * - Copyrights: copyrights.txt
 * - Marker files: ignore, trust
 *
 */
class FolderLicenseRepo(rootDir: java.io.File) {
  private val root: Path = Path(rootDir)

  def get(gav: GAV): java.util.Optional[StoredLicense] = {
    // Group "org.foo" maps to ROOT/org/foo/ARTIFACT/VERSION.
    val dir = gav.g.split("\\.").foldLeft(root)(_ / _) / gav.a / gav.v
    // An ignore marker in the GAV folder or any ancestor below root hides the artifact; root's own
    // marker is never checked.
    val stop = dir :: dir.parents takeWhile {
      _ != root
    } exists {
      p => (p / "ignore").exists
    }

    if (stop) java.util.Optional.empty() else java.util.Optional.of(valid(root, dir))
  }

  private def valid(root: Path, dir: Path) = new StoredLicense {
    val license: FileStore[License] = new LicensePropertiesFile(dir.jfile)

    val text: FileStore[String] = new LicenseTextFile(dir.jfile)

    val copyrights: FileStore[Copyright] = new CopyrightsFile(dir.jfile)

    // Only ancestors below root count, so a trust marker in the GAV folder itself has no effect.
    def trusted = dir.parents takeWhile (_ != root) exists (p => (p / "trust").exists)
  }
}
