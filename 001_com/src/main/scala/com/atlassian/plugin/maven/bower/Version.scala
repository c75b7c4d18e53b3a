package com.atlassian.plugin.maven.bower

sealed trait Version {
  def filter(versions: Seq[String]): Option[String]
}

case object AllVersion extends Version {
  override def filter(versions: Seq[String]): Option[String] = versions.headOption
}

object ConditionVersion {
  def apply(condition: String, version: String): ConditionVersion
  = ConditionVersion(Option(condition).getOrElse("="), SimpleVersion(version)) // no sign: exact match
}

case class ConditionVersion(condition: String, version: SimpleVersion) extends Version {
  override def filter(versions: Seq[String]): Option[String] = versions.find(satisfies)

  private def satisfies(v2: String): Boolean = condition match {
    case "~" => version ~ v2
    // Conditions ending in "=" (=, >=, <=) accept the exact string here, because op rejects equal
    // versions.
    case v if v.endsWith("=") && version.version == v2 => true
    case v if v.startsWith(">") => version > v2 // this also covers >=
    case v if v.startsWith("<") => version < v2 // this also covers <=
    case _ => false
  }
}

case class ComplexVersion(left: Version, right: Version) extends Version {

  /**
   * Returns left's first match, but only when right matches at least one entry.
   */
  override def filter(versions: Seq[String]): Option[String] = {
    right.filter(versions).flatMap { _ =>
      left.filter(versions)
    }
  }
}

case class SimpleVersion(version: String) {

  def ~(right: String): Boolean = right.startsWith(version)

  val < = op(_ <= _, _ <= _)

  val > = op(_ >= _, _ >= _)

  /**
   * Compares dot-separated parts pairwise, as numbers when both parse as Int and as strings
   * otherwise. zip stops at the shorter list, and equal strings never pass. E.g. version "1.2"
   * with > accepts "1.3" (1>=1, 3>=2).
   */
  def op(p: (Int, Int) => Boolean, ps: (String, String) => Boolean): (String) => Boolean = right => {

    def asInts(v: String) = v.split("\\.").map(s => try { s.toInt } catch { case ignored: NumberFormatException => s}).toList

    (version != right) && asInts(right).zip(asInts(version)).forall {
      case (l: Integer, r: Integer) => p(l, r)
      case (l, r) => ps(l.toString, r.toString)
    }
  }
}

object Version {
  val VERSION_WITH_SIGN_REGEX: String = """(?:(~|=|>=|<|<=)?\s*((?:\d|x)+(?:\.(?:\d|x)+)?(?:\.(?:\d|x)+)?(?:rc\d+)?)\s*)"""
  val VERSION_REGEX = ("""(?:(\*)|""" + VERSION_WITH_SIGN_REGEX + VERSION_WITH_SIGN_REGEX + "?)").r

  def apply(version: String): Version = version match {
    case "*" => AllVersion
    case VERSION_REGEX(_, leftMod, leftVer, rightMod, rightVer) if rightVer != null  =>
      ComplexVersion(ConditionVersion(leftMod, leftVer), ConditionVersion(rightMod, rightVer))
    case VERSION_REGEX(_, modifier, ver, _, _) if ver != null =>
      ConditionVersion(modifier, ver)
    // Any input that does not match the pattern becomes an exact-string match.
    case _ => ConditionVersion("=", version)
  }
}
