/*
 * Merges licenses from the build, an overrides file and a non-Maven file, then writes each
 * artifact's license and text into its repository store, logging one Info per artifact that got a
 * write.
 */
package com.atlassian.plugin.maven.license.goal

import java.io._

import scala.reflect.io.Path

import com.atlassian.plugin.maven.license._

object Seed extends Goal[(String, String, File, Boolean)] {

  def apply(args: GoalArgs): ((String, String, File, Boolean)) => Iterable[Log] = {
    case (missingFile, nonMavenFile, licenseDirectory, force) =>
      seed(args.repo, allLicenses(args.licenses, missingFile, nonMavenFile), force, licenseDirectory)
  }

  private def allLicenses(licenses: Licences, missingFile: String, nonMavenFile: String) =
    // toMap keeps the last value for each GAV, so non-Maven entries beat override entries, which
    // beat the build's own licences.
    Seq(
      licenses.map(licence => licence.artifact.gav -> licence.artifact.license).toMap,
      loadLicenses(missingFile, OverrideProperties(_)),
      loadLicenses(nonMavenFile, NonMavenProperties(_))
    ).flatten.toMap

  private def seed(licenseRepo: LicenseRepo, licenses: Map[GAV, Option[License]], force: Boolean, licenseDirectory: File): Iterable[Info] = {
    val merge = licenseRepo.merge
    val repo = licenseRepo.get
    import scala.reflect.io.Path._
    // Because this is a lazy view, the writes happen only when the returned Iterable is traversed.
    licenses.view.flatMap {
      case (gav, license) =>
        repo(gav).flatMap { store =>
          // Only writes when forced or when the stored file is still empty
          def write[A <: AnyRef](file: FileStore[A], values: => Option[A]) = {
            if (force || file.get.isEmpty) values.map(file.write)
            else None
          }
          // The Seq is built strictly, so both writes run before headOption decides whether to
          // log.
          Seq(
            write[License](store.license, license.map(license => merge(license))),
            write[String](
              store.text,
              Option(licenseDirectory)
                .flatMap(dir => (Path(dir) / LicenseFile(gav)).toFile.safeSlurp)
            )
          ).flatten.headOption.map(_ => Info(s"- Seeding $gav"))
        }
    }
  }
  private def loadLicenses(path: String, f: Path => Map[GAV, License]) =
    // A null path yields an empty map, and values are wrapped in Some to match the build's Option
    // values.
    Option(path).map(Path(_)).map(f).getOrElse(Map.empty).mapValues(Some(_))

}
