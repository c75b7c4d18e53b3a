package com.atlassian.plugin.repository.utils;

import java.util.regex.Pattern;

public class DownloadUtils {
    /**
     * Tells whether a host is named by the http.nonProxyHosts system property
     * (patterns separated by '|', '*' matching any characters).
     */
    public static boolean isNonProxyHost(String host) {
        String nonProxyHosts = System.getProperty("http.nonProxyHosts");
        if (nonProxyHosts == null || host == null) {
            return false;
        }
        String[] patterns = nonProxyHosts.split("\\|");
        for (int i = 0; i < patterns.length; i++) {
            String regex = ("\\Q" + patterns[i].trim() + "\\E").replace("*", "\\E.*\\Q");
            if (patterns[i].trim().length() > 0 && Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(host).matches()) {
                return true;
            }
        }
        return false;
    }
}
