// Plain stand-in for the plug-in framework host (not served by Maven Central): only the members called.
package com.atlassian.plugin.osgi.bridge.external;

import com.atlassian.plugin.Plugin;

/** Hands a component the plug-in it belongs to. */
public interface PluginRetrievalService
{
    Plugin getPlugin();
}
