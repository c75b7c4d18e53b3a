/*
 * Builds a license text file name as "g--a--v.txt", leaving out the group when it is "other", e.g.
 * "widget--1.0.txt".
 */
package com.atlassian.plugin.maven.license.goal;

import com.atlassian.plugin.maven.license.GAV;

public final class LicenseFileName {
    private LicenseFileName() {}

    public static String forGav(GAV gav) {
        if ("other".equals(gav.g())) {
            return gav.a() + "--" + gav.v() + ".txt";
        }
        return gav.g() + "--" + gav.a() + "--" + gav.v() + ".txt";
    }
}
