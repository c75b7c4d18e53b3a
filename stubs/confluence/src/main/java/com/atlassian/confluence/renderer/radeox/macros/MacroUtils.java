// Plain stand-in for the wiki host's macro helpers (not served by Maven Central).
package com.atlassian.confluence.renderer.radeox.macros;

import java.util.HashMap;
import java.util.Map;

public final class MacroUtils {

    private MacroUtils() {
    }

    /** A fresh template context for one macro; this stand-in has no host objects to put in it. */
    public static Map<String, Object> defaultVelocityContext() {
        return new HashMap<>();
    }
}
