package com.atlassian.plugin.maven.license

import java.io.BufferedInputStream

import de.schlichtherle.truezip.file.{TFile, TFileInputStream}
import de.schlichtherle.truezip.fs.FsEntryNotFoundException
import org.apache.commons.codec.digest.DigestUtils
import org.apache.maven.artifact.Artifact
import org.codehaus.plexus.util.IOUtil

/**
 * Finds artifacts that are nested in atlassian jars.
 */
object NestedJars {
  val fileExtensionsOfWalkableArtifacts = Set(".jar", ".zip")

  def apply(artifacts: Seq[Artifact]): Seq[NestedGAV] = {
    artifacts.
      filter(_.getFile != null).
      filter(a => fileExtensionsOfWalkableArtifacts.exists(a.getFile.getName.endsWith(_)))
      .filter(_.getGroupId.startsWith("com.atlassian."))
      .flatMap {
      a => {
        // Each path starts with the parent's GAV string, and nested entry names are appended below
        // it.
        process(new TFile(a.getFile), Vector(ArtifactDetails.gav(a).toString)).map(NestedGAV(a, _))
      }
    }
  }

  private def process(zip: TFile, path: GAVPath): Seq[GAVWithPath] = {
    // listFiles gives null for plain files, so they yield an empty Seq and the recursion stops
    // there.
    val files: Seq[TFile] = Option(zip.listFiles()).toSeq.flatten

    val gavs = Seq(
      files.flatMap {
        file => process(file, path :+ file.getName)
      },
      files.filter(isMetadataPomFile).flatMap(f => resolveGav(f)).map(gav => GAVWithPath(Resolved(gav), path))
    ).flatten

    // a jar archive for which we haven't been able to resolve _any_ GAVs is identified by its SHA instead
    if (zip.getName.endsWith(".jar") && gavs.isEmpty && zip.isArchive) {
      // A jar that fails to hash yields no entry at all rather than an unresolved one.
      getShaForFile(zip).toSeq.flatMap {
        sha => Seq(GAVWithPath(Unresolved(sha), path))
      }
    } else {
      gavs
    }
  }

  // methods after this point read files

  private def resolveGav(propertyFile: TFile): Option[GAV] = {
    val in = new TFileInputStream(propertyFile)
    try {
      val props = PathUtils.getProperties(in)
      // If any of the three keys is missing, the file yields no GAV.
      for {
        g <- props.get("groupId")
        a <- props.get("artifactId")
        v <- props.get("version")
      } yield GAV(g, a, v)
    } finally {
      in.close()
    }
  }

  /**
   * We need a hash to at least identify if we end up with something we can't resolve
   *
   * @param archiveFile the archive whose raw file is hashed.
   * @return The SHA hash of the file, as per [[DigestUtils.shaHex]]
   */
  private def getShaForFile(archiveFile: TFile): Option[String] = {
    try {
      // toNonArchiveFile makes TrueZIP read the jar's raw bytes instead of treating it as a
      // directory.
      val in = new TFileInputStream(archiveFile.toNonArchiveFile)
      try {
        Some(DigestUtils.shaHex(new BufferedInputStream(in)))
      } finally {
        IOUtil close in
      }
    } catch {
      case _: FsEntryNotFoundException => None
    }
  }

  /**
   * This matches pom.properties anywhere whose path contains META-INF, not only directly beneath
   * it.
   */
  private def isMetadataPomFile(file: TFile) = file.getName == "pom.properties" && file.getPath().contains("META-INF")
}

/**
 * The result of our efforts to dig an artifact out of a jar.
 */
sealed trait MaybeGAV {
  def isResolved = this match {
    case Resolved(_) => true
    case Unresolved(_) => false
  }
}

case class Resolved(gav: GAV) extends MaybeGAV

case class Unresolved(sha: String) extends MaybeGAV

/**
 * An artifact found nested inside the parent [[Artifact]].
 */
case class NestedGAV(parent: Artifact, gav: GAVWithPath)

/**
 * The artifact with the path to it.
 */
case class GAVWithPath(gav: MaybeGAV, path: GAVPath)
