// Replacement for the plug-in host's settings store (not served by Maven Central): kept in memory.
package com.atlassian.sal.api.pluginsettings;

import java.util.HashMap;
import java.util.Map;

/** Key/value settings. */
public class PluginSettings {

    private final Map<String, Object> values = new HashMap<>();

    public synchronized Object get(String key) {
        return values.get(key);
    }

    /** Stores the value and returns the one it replaced. */
    public synchronized Object put(String key, Object value) {
        return values.put(key, value);
    }
}
