/*
 * Builds a Package (name, dependencies, licenses, ignore patterns) from bower.json and
 * package.json, both obtained through a caller-supplied lookup. If both files exist, bower.json's
 * values win, and package.json only fills the lists that bower.json leaves empty.
 */
package com.atlassian.plugin.maven.bower

import com.fasterxml.jackson.databind.ObjectMapper
import scala.collection.JavaConverters._
import scala.io.BufferedSource

object Package {
  def parse(resolver: (String) => Option[BufferedSource]): Option[Package] = {
    def load(name: String): Option[Package] =
      for (in <- resolver(name)) yield parseFile(in)

    (load("bower.json"), load("package.json")) match {
      // The name always comes from bower.json. For example, bower.json with no licenses plus
      // package.json with an MIT license yields bower's name with that MIT license.
      case (Some(b), Some(p)) => Some(b |+| p)
      case (b, p) => b orElse p
    }
  }

  /**
   * Missing keys default to the name "unknown" and to empty lists. A key holding another JSON type
   * can fail with a cast error.
   */
  private def parseFile(in: BufferedSource): Package = {
    val objectMapper = new ObjectMapper
    val input = objectMapper.readValue(in.bufferedReader(), classOf[java.util.Map[String, AnyRef]]).asScala

    val name = input.get("name").getOrElse("unknown").asInstanceOf[String]

    val deps: List[Dep] = input.get("dependencies").map(_.asInstanceOf[java.util.Map[String, String]].asScala).getOrElse(Map.empty).map(d => Dep(d._1, d._2)).toList

    val ignore = input.get("ignore").map(_.asInstanceOf[java.util.List[String]].asScala).getOrElse(Nil)

    val licenses = input.get("licenses").map(_.asInstanceOf[java.util.List[java.util.Map[String, String]]].asScala).getOrElse(Nil).map {
      // Entries lacking "type" get "Unknown", and url stays None when absent.
      m => License(m.asScala.get("type").getOrElse("Unknown"), m.asScala.get("url"))
    }

    Package(name, deps, licenses, ignore)
  }
}

case class License(`type`: String, url: Option[String] = None)

case class Package(name: String, dependencies: List[Dep] = Nil, licenses: Seq[License] = Nil, ignore: Seq[String] = Nil) {

  // Keeps this package's values, taking the other's where this one has none
  def |+|(other: Package): Package = {
    Package(name,
      ifNil(dependencies, other.dependencies),
      ifNil(licenses, other.licenses),
      ifNil(ignore, other.ignore)
    )
  }

  private def ifNil[B <: Seq[_]](a: B, b: B): B = {
    if (a.isEmpty) b else a
  }
}

case class Dep(name: String, version: String)
