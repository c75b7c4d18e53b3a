// Plain stand-in for the plug-in framework host (not served by Maven Central): only the members called.
package com.atlassian.plugin.web.model;

import java.util.Map;

/** The link of a web item. */
public interface WebLink
{
    /** The link's URL for the given rendering context. */
    String getRenderedUrl(Map<String, Object> context);
}
