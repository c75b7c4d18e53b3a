// Plain stand-in for the plug-in framework host (not served by Maven Central): only the members called.
package com.atlassian.plugin.web.model;

/** The module of a web panel descriptor. */
public interface WebPanel
{
}
