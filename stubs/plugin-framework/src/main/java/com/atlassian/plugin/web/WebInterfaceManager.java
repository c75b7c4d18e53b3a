// Plain stand-in for the plug-in framework host (not served by Maven Central): only the members called.
package com.atlassian.plugin.web;

/** The host's registry of web fragments. */
public interface WebInterfaceManager
{
    WebFragmentHelper getWebFragmentHelper();
}
