/*
 * Tests that resolving a `package.json` yields one artifact per runtime dependency, which must be
 * pinned to an exact version. `resolve` writes the JSON to a temp file and converts the Java
 * result to a Scala collection.
 */
package com.atlassian.plugin.maven.license

import java.nio.file.{Files, Path}

import org.junit.jupiter.api.Assertions.{assertEquals, assertThrows}
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

import scala.jdk.CollectionConverters._

class PackageJsonArtifactResolverTest {

  @TempDir
  var dir: Path = _

  private def resolve(json: String) =
    new PackageJsonArtifactResolver().resolveFromPath(Files.writeString(dir.resolve("package.json"), json).toString).asScala

  @Test
  def readsExactVersionsOfTheDependenciesAsBinaryNpmArtifacts(): Unit = {
    val artifacts = resolve("""{"devDependencies":{"jest":"29.0.0"},"dependencies":{"left-pad":"1.3.0","@scope/pkg":"2.1"}}""")

    // Entries from `devDependencies` are left out, and `dependencies` keep the order in which they
    // appear in the file.
    assertEquals(Seq(new GAV(OTHER, "left-pad", "1.3.0"), new GAV(OTHER, "@scope/pkg", "2.1")), artifacts.map(_.gav).toSeq)
    assertEquals(Set((PackageManager.NPM, true)), artifacts.map(a => (a.packageManager, a.isBinary)).toSet)
    // A manifest with no `dependencies` object gives an empty result rather than an error.
    assertEquals(Seq.empty, resolve("""{"name":"app"}""").toSeq)
  }

  @Test
  def rejectsAVersionRange(): Unit = {
    // The caret makes this a range rather than an exact version, so resolution throws.
    assertThrows(classOf[RuntimeException], () => resolve("""{"dependencies":{"left-pad":"^1.3.0"}}"""))
  }
}
