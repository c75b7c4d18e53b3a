/*
 * Turns a properties-style file of non-Maven artifacts into a map from GAV to License, with one
 * entry per name and version that has a license line.
 */
package com.atlassian.plugin.maven.license.goal

import com.atlassian.plugin.maven.license._

object NonMavenProperties {
  // Entries look like name--version.(license|scope|url)=value
  val NON_MAVEN_ENTRY = """(.+)--(.+)\.(license|scope|url)=(.*)""".r

  def apply(path: scala.reflect.io.Path) =
    path.toFile.lines.filterNot(_.startsWith("#")).collect {
      // An escaped colon in the version, such as 1\:2, becomes 1:2.
      case NON_MAVEN_ENTRY(name, version, postfix, value) => GAV(OTHER, name, version.replace("\\:", ":")) -> (postfix -> value)
    }.toTraversable.groupBy(_._1).mapValues(_.map(_._2).toMap).flatMap {
      case (gav, values) =>
        // A url is attached only when a license line exists; for example, foo--1.0.license=MIT
        // plus foo--1.0.url=u gives License(MIT, Some(u)).
        for (license <- values.get("license")) yield gav -> License(license, values.get("url"))
    }
}
