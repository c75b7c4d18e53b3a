package com.atlassian.plugin.maven.license.goal;

import com.atlassian.plugin.maven.license.GAV;

public final class CopyrightFileName {
    private CopyrightFileName() {}

    public static String forGav(GAV gav) {
        if ("other".equals(gav.g())) {
            return gav.a() + "--" + gav.v() + "-copyright.txt";
        }
        return gav.g() + "--" + gav.a() + "--" + gav.v() + "-copyright.txt";
    }
}
