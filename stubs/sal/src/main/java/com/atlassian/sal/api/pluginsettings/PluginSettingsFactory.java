// Replacement for the plug-in host's settings factory (not served by Maven Central).
package com.atlassian.sal.api.pluginsettings;

/** Hands out the one global settings store, alive as long as this factory. */
public class PluginSettingsFactory {

    private final PluginSettings globalSettings = new PluginSettings();

    public PluginSettings createGlobalSettings() {
        return globalSettings;
    }
}
