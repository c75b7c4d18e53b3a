// Plain stand-in for the wiki host's web resource manager (not served by Maven Central).
package com.atlassian.confluence.plugin.webresource;

/** Collects the web-resource contexts (scripts, styles) the page being rendered needs. */
public interface ConfluenceWebResourceManager {

    void requireResourcesForContext(String context);
}
