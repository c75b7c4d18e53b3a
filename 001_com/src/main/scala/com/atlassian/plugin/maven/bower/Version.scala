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

  private def satisfies(candidate: String): Boolean = condition match {
    case "~" => version ~ candidate
    // Conditions ending in "=" (=, >=, <=) accept the exact string here, because op rejects equal
    // versions.
    case sign if sign.endsWith("=") && version.version == candidate => true
    case sign if sign.startsWith(">") => version > candidate // this also covers >=
    case sign if sign.startsWith("<") => version < candidate // this also covers <=
    case _ => false
  }
}

case class ComplexVersion(left: Version, right: Version) extends Version {

  /**
   * Returns left's first match among the entries that right matches too.
   */
  override def filter(versions: Seq[String]): Option[String] = {
    left.filter(versions.filter(v => right.filter(Seq(v)).isDefined))
  }
}

case class SimpleVersion(version: String) {

  def ~(right: String): Boolean = right.startsWith(version)

  val < = op(_ <= _, _ <= _)

  val > = op(_ >= _, _ >= _)

  /**
   * Compares the first pair of dot-separated parts that differ, as numbers when both parse as Int
   * and as strings otherwise. zip stops at the shorter list; with no differing pair the version
   * passes, but equal strings never pass. E.g. version "1.5" with > accepts "2.0" (2>=1).
   */
  def op(p: (Int, Int) => Boolean, ps: (String, String) => Boolean): (String) => Boolean = right => {

    def asInts(v: String) = v.split("\\.").map(s => try { s.toInt } catch { case ignored: NumberFormatException => s}).toList

    (version != right) && asInts(right).zip(asInts(version)).find { case (l, r) => l != r }.forall {
      case (l: Integer, r: Integer) => p(l, r)
      case (l, r) => ps(l.toString, r.toString)
    }
  }
}

object Version {
  val VERSION_WITH_SIGN_REGEX: String = """(?:(~|=|>=|>|<|<=)?\s*((?:\d|x)+(?:\.(?:\d|x)+)?(?:\.(?:\d|x)+)?(?:rc\d+)?)\s*)"""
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
