// Plain stand-in for the plug-in framework host (not served by Maven Central): only the members called.
package com.atlassian.plugin.web;

/** The host's helper for rendering web fragments; handed on by the web interface manager. */
public interface WebFragmentHelper
{
}
