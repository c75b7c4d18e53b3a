package com.atlassian.plugin.maven.license;

/**
 * Maven-style coordinates. Artifacts outside Maven carry the group "other".
 */
public record GAV(String g, String a, String v) {

    private static final String OTHER = "other";

    public String version() {
        return v;
    }

    /**
     * The component name a licence service knows: "g:a", or just a for group "other".
     */
    public String getName() {
        return OTHER.equals(g) ? a : g + ":" + a;
    }

    @Override
    public String toString() {
        return g + ":" + a + ":" + v;
    }

    public static final class GAVStringFormatter {
        private GAVStringFormatter() {}

        /**
         * "g:a:v", leaving out the group "other".
         */
        public static String formatForDisplay(GAV gav) {
            return gav.getName() + ":" + gav.v();
        }
    }
}
