package com.atlassian.plugin.maven.bower

import scala.io.Source
import scala.util.parsing.json.{JSONObject, JSONArray, JSON}

/**
 * Holds package names mapped to URLs; lookup by name gives None for an unknown name.
 */
case class Registry(registry: Map[String, String])
{
    def apply(name: String): Option[String] =
    {
        registry.get(name)
    }
}

object Registry
{
    def apply(source: Source): Registry =
        // Lines are joined with no separator before parsing, and the source is closed even if
        // reading fails.
        JSON.parseRaw(try source.getLines().mkString("") finally source.close()) match {
            case Some(JSONArray(list)) =>
                // collect drops array entries that aren't objects; an object lacking "name" or
                // "url" throws, and a repeated name keeps its last URL.
                Registry(list.collect({
                    case map: JSONObject => {
                        map.obj("name").asInstanceOf[String] -> map.obj("url").asInstanceOf[String]
                    }
                }).toMap[String, String])
            // Invalid JSON or a non-array top level gives an empty registry.
            case _ =>
                Registry(Map[String, String]())
        }
}
