/*
 * Looks up a SHA-1 in a Nexus data index using HTTP basic authentication, and turns the first
 * artifact in the XML reply into a GAV; any failure along the way gives None.
 */
package com.atlassian.plugin.maven.license

import scala.xml.XML

object NexusHash {
  private final val SHA1_SEARCH_PATH = "/service/local/data_index?sha1=%s"
  private final val NEXUS_BASE_URL = "https://maven.example"
  /**
   * Only the first data/artifact element counts, and a reply without one gives None.
   */
  private def gavFromXml(result: scala.xml.Elem): Option[GAV] = {
    (result \ "data" \ "artifact").headOption.map(data => {
      val group = (data \ "groupId").text
      new GAV(if (group.equals("org.JSON")) "org.json" else group, (data \ "artifactId").text, (data \ "version").text)
    })
  }

  def apply(username: String, password: String): (String => Option[GAV]) = {
    (sha: String) => {
      try {
        // basic authentication against Nexus
        val userPassword = username + ":" + password
        val encoding = java.util.Base64.getEncoder.encodeToString(userPassword.getBytes)
        val uc = new java.net.URL(NEXUS_BASE_URL + String.format(SHA1_SEARCH_PATH, sha)).openConnection().asInstanceOf[java.net.HttpURLConnection];
        uc.setRequestProperty("Authorization", "Basic " + encoding)

        // Error statuses make getInputStream throw, which the catch below turns into None.
        uc.getResponseCode

        val stream = uc.getInputStream

        // The stream is closed even when reading fails.
        val nexusAnswer = try Option(new String(org.apache.commons.io.IOUtils.toByteArray(stream))) finally stream.close()
        // reject DTDs so the response cannot pull in external entities
        val factory = javax.xml.parsers.SAXParserFactory.newInstance()
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true)
        nexusAnswer.map(XML.withSAXParser(factory.newSAXParser()).loadString).flatMap(gavFromXml)
      } catch {
        // Network, HTTP and XML errors all give None, the same result as a miss.
        case e: Throwable => None
      }
    }
  }
}
