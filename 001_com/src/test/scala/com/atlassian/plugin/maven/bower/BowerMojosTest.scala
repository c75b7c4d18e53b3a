/*
 * Integration tests for the Bower Maven goals that build throwaway git repositories and a registry
 * in a temp directory, then run each mojo against them. `setUp` creates repo `b` with two untagged
 * commits, repo `a` tagged 1.0.0, 1.1.0 and 2.0.0, and a registry available both as a plain file
 * and as a git repo. `run` injects parameters into private mojo fields by reflection and captures
 * info-level log lines into `logged`. Tests then inspect the output directory or the captured log.
 */
package com.atlassian.plugin.maven.bower

import java.io.File
import java.nio.file.{Files, Path}

import org.apache.maven.plugin.AbstractMojo
import org.apache.maven.plugin.logging.SystemStreamLog
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.io.TempDir
import org.junit.jupiter.api.{AfterEach, BeforeEach, Test}
import org.mule.tools.npm.BowerMojo

import scala.collection.mutable.ListBuffer
import scala.io.Source
import scala.sys.process.Process

class BowerMojosTest {
  private val home = sys.props("user.home")
  private val logged = ListBuffer[String]()
  /**
   * Reassigned per test by `setUp`, so no files leak between tests.
   */
  private var tmp: File = _
  private var project: File = _
  private var out: File = _

  private def git(dir: File, args: String*): String =
    // Identity is passed with `-c` so commits work on machines with no git user configured; `!!`
    // throws if git exits non-zero.
    Process(Seq("git", "-c", "user.name=t", "-c", "user.email=t@t") ++ args, dir).!!.trim

  private def write(f: File, text: String): File = {
    f.getParentFile.mkdirs()
    Files.write(f.toPath, text.getBytes("UTF-8")).toFile
  }

  private def read(f: File): String = { val s = Source.fromFile(f); try s.mkString finally s.close() }

  /** A git repo with one commit per entry, tagged with the entry's name when it has one. */
  private def repo(name: String, commits: (String, Map[String, String])*): File = {
    val dir = new File(tmp, "repos/" + name)
    dir.mkdirs()
    // The branch is named explicitly so the result does not depend on the installed git's default
    // branch.
    git(dir, "init", "-q", "-b", "master")
    for ((tag, files) <- commits) {
      files.foreach { case (path, text) => write(new File(dir, path), text) }
      git(dir, "add", "-A")
      git(dir, "commit", "-q", "-m", "c")
      // An empty tag means the commit stays untagged, as for every commit of repo `b`.
      if (tag.nonEmpty) git(dir, "tag", tag)
    }
    dir
  }

  private def url(f: File) = "file://" + f.getPath

  @BeforeEach
  def setUp(@TempDir dir: Path): Unit = {
    tmp = dir.toFile
    // Anything the mojos keep under the user's home lands in the temp directory; `restoreHome`
    // undoes this after each test.
    System.setProperty("user.home", new File(tmp, "home").getPath)
    val b = repo("b", "" -> Map("file.txt" -> "b1"), "" -> Map("file.txt" -> "b2"))
    // The root commit hash, so `a` pins `b` to the commit whose file reads "b1" rather than the
    // later "b2".
    val bFirst = git(b, "rev-list", "--max-parents=0", "HEAD")
    val aJson = s"""{"name":"a","dependencies":{"b":"$bFirst"},"ignore":["docs","*.md"],
                   |"licenses":[{"type":"MIT","url":"http://mit"}]}""".stripMargin
    // Only the 1.0.0 commit writes `bower.json`, but it stays in the tree, so tags 1.1.0 and 2.0.0
    // carry the same ignores, licence and `b` dependency.
    val a = repo("a",
      "1.0.0" -> Map("bower.json" -> aJson, "version.txt" -> "1.0.0", "docs/x.txt" -> "x", "README.md" -> "r", ".hidden" -> "h"),
      "1.1.0" -> Map("version.txt" -> "1.1.0"),
      "2.0.0" -> Map("version.txt" -> "2.0.0"))
    val registry = s"""[{"name":"a","url":"${url(a)}"},{"name":"b","url":"${url(b)}"}]"""
    write(new File(tmp, "registry.json"), registry)
    // The same registry JSON, committed so tests can clone it through `registryCloneUrl`.
    repo("registry", "" -> Map("registry.json" -> registry))
    project = new File(tmp, "project")
    // Package `c` appears in no registry, so tests using this file must exclude it or rewrite the
    // file.
    write(new File(project, "bower.json"), """{"name":"p","dependencies":{"a":"~1.1","c":"*"}}""")
    out = new File(tmp, "out")
  }

  @AfterEach
  def restoreHome(): Unit = System.setProperty("user.home", home)

  private def run[M <: AbstractMojo](mojo: M, params: (String, AnyRef)*): Unit = {
    // Defaults come first, so a caller's parameter of the same name is set later and wins, as with
    // `inputFile` in the `BowerMojo` test.
    for ((name, value) <- Seq("outputDirectory" -> out, "inputFile" -> project) ++ params) {
      // Only the class and its direct superclass are searched; an unknown name fails on `.get`
      // with NoSuchElementException.
      val field = Seq(mojo.getClass, mojo.getClass.getSuperclass).flatMap(_.getDeclaredFields).find(_.getName == name).get
      field.setAccessible(true)
      field.set(mojo, value)
    }
    mojo.setLog(new SystemStreamLog { override def info(s: CharSequence): Unit = logged += s.toString })
    mojo.execute()
  }

  @Test
  def fetchCopiesMatchingVersionsLessIgnoredFilesAndExcludedPackages(): Unit = {
    run(new BowerFetchModulesMojo, "registryCloneUrl" -> url(new File(tmp, "repos/registry")), "excludes" -> Array("c"))

    assertEquals("1.1.0", read(new File(out, "a/version.txt")))
    assertTrue(new File(out, "a/bower.json").isFile)
    assertTrue(new File(out, "a/.bower.json").isFile)
    for (left <- Seq("a/docs", "a/README.md", "a/.hidden", "a/.git", "c"))
      // `docs` and `README.md` are dropped by the `ignore` patterns; `.hidden` and `.git` go too.
      assertFalse(new File(out, left).exists, left)
    assertEquals("b1", read(new File(out, "b/file.txt")))
  }

  @Test
  def fetchResolvesAndCopiesADependencySharedByTwoPackagesOnce(): Unit = {
    val bFirst = git(new File(tmp, "repos/b"), "rev-list", "--max-parents=0", "HEAD")
    val d = repo("d", "1.0.0" -> Map("bower.json" -> s"""{"name":"d","dependencies":{"b":"$bFirst"}}"""))
    val registry = new File(tmp, "registry.json")
    // Dropping the closing `]` lets a fourth entry be appended to the registry array.
    write(registry, read(registry).dropRight(1) + s""",{"name":"d","url":"${url(d)}"}]""")
    write(new File(project, "bower.json"), """{"dependencies":{"a":"~1.1","d":"1.0.0"}}""")
    run(new BowerFetchModulesMojo, "registryUrl" -> url(registry))

    assertEquals("b1", read(new File(out, "b/file.txt")))
    // Both `a` and `d` depend on `b`, so counting its copy log lines shows it was fetched and
    // copied once.
    assertEquals(1, logged.count(_.startsWith("Copying packages from b ")), logged.mkString("\n"))
  }

  @Test
  def bowerGoalFetchesAnExactVersionFromRegistryUrlForPackageJson(): Unit = {
    val input = write(new File(project, "package.json"), """{"name":"p","dependencies":{"a":"2.0.0"}}""")
    new File(project, "bower.json").delete()
    run(new BowerMojo, "inputFile" -> input, "registryUrl" -> url(new File(tmp, "registry.json")))

    assertEquals("2.0.0", read(new File(out, "a/version.txt")))
    assertEquals("b1", read(new File(out, "b/file.txt")))
  }

  @Test
  def fetchChecksOutTheFirstTagInsideARange(): Unit = {
    for ((range, expected) <- Seq(">1.0.0 <2.0.0" -> "1.1.0", ">=1.0.1" -> "1.1.0", "<2.0.0 >=1.1.0" -> "1.1.0")) {
      write(new File(project, "bower.json"), s"""{"dependencies":{"a":"$range"}}""")
      // A separate output directory per range keeps one iteration's copy from satisfying the next
      // assertion.
      out = new File(tmp, "out-" + range)
      run(new BowerFetchModulesMojo, "registryUrl" -> url(new File(tmp, "registry.json")))
      assertEquals(expected, read(new File(out, "a/version.txt")), range)
    }
  }

  @Test
  def unknownPackageAndUnmatchedVersionFail(): Unit = {
    val registry = "registryUrl" -> url(new File(tmp, "registry.json"))
    write(new File(project, "bower.json"), """{"dependencies":{"zzz":"*"}}""")
    val unknown = assertThrows(classOf[RuntimeException], () => run(new BowerFetchModulesMojo, registry))
    assertEquals("Not found: zzz", unknown.getMessage)

    write(new File(project, "bower.json"), """{"dependencies":{"a":"~9.9"}}""")
    val version = assertThrows(classOf[RuntimeException], () => run(new BowerFetchModulesMojo, registry))
    // `~9.9` matches none of the tags 1.0.0, 1.1.0 or 2.0.0.
    assertTrue(version.getMessage.startsWith("Invalid version '~9.9' for "), version.getMessage)
  }

  @Test
  def licensesListsEachPackageAndNoneWithoutLicences(): Unit = {
    run(new BowerLicensesMojo, "registryUrl" -> url(new File(tmp, "registry.json")), "excludes" -> Array("c"))

    assertTrue(logged.contains("a (MIT @ http://mit)"), logged.mkString("\n"))
    // `b` has no `bower.json`, so it has no licence entry and is reported as None.
    assertTrue(logged.contains("b (None)"), logged.mkString("\n"))
    assertFalse(new File(out, "a").exists)
  }
}
