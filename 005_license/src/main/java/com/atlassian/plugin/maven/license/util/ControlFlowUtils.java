/*
 * Holds a no-op that takes any value and discards it.
 */
package com.atlassian.plugin.maven.license.util;

public final class ControlFlowUtils {
    private ControlFlowUtils() {
    }

    public static <T> void ignoreReturnedValue(final T input) {
    }
}
