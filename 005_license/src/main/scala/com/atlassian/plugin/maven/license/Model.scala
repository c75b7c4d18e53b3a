/*
 * Holds dependency report records, and merges stored license data with data read from the
 * artifact.
 */
package com.atlassian.plugin.maven.license

case class GAV(g: String, a: String, v: String) {
  /**
   * Joins with colons, e.g. GAV("x", "y", "1.0") prints x:y:1.0.
   */
  override def toString: String = Seq(g, a, v).mkString(":")
}

case class License(name: LicenseType, url: Option[String])
case class BomDetails(artifactName: String,
                      gav: GAV,
                      artifactType: String,
                      license: Option[License],
                      url: Option[String],
                      scope: String)

case class CompositeLicenseOps(artifact: ArtifactWrapper, store: StoredLicense) {
  def license: Option[License] = {
    // A stored license wins; the artifact's own license is used only when the store is trusted.
    store.license.get.orElse(if (store.trusted) {
      artifact.license
    } else {
      None
    })
  }

  def text: Option[String] = {
    // Stored text first; otherwise, if trusted, nested license files found under the resolved
    // artifact path.
    store.text.get.orElse({
      if (store.trusted) {
        artifact.resolvedPath.flatMap(resolvedPath => NestedLicenseFiles(resolvedPath))
      } else {
        None
      }
    })
  }
}
