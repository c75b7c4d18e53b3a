package com.atlassian.plugin.maven.bower

import java.io.File
import org.codehaus.plexus.util.{FileUtils, DirectoryScanner}

object Copy {
  def copy(source: File, dest: File, ignore: Seq[String]) {
    val scan = new DirectoryScanner() {
      // Never treat a directory as possibly holding included files
      override def couldHoldIncluded(name: String) = false
    }
    scan.setBasedir(source)
    // Ant-style ".*" has no path separator, so it drops hidden entries only at the top level; this
    // also drops .bower.json.
    scan.setExcludes((ignore ++ Seq(".*")).toArray)
    scan.scan()
    for (f <- scan.getIncludedFiles) {
      copyIfModified(new File(source, f), new File(dest, f))
    }
    // Copied separately because the ".*" exclude above skips it.
    copyIfModified(new File(source, ".bower.json"), new File(dest, ".bower.json"))
  }

  def copyIfModified(s: File, d: File) = {
    // A missing file reports lastModified 0, so a missing destination is always copied and a
    // missing source never is.
    if (d.lastModified < s.lastModified)
      FileUtils.copyFile(s, d)
  }
}
