/*
 * Fixed configuration returning the download proxy URL exactly as given, null or empty included.
 */
package com.atlassian.plugin.repository;

public class DefaultSystemConfiguration implements SystemConfiguration {
    private final String downloadProxyURL;

    public DefaultSystemConfiguration(String downloadProxyURL) {
        this.downloadProxyURL = downloadProxyURL;
    }

    public String getDownloadProxyURL() {
        return downloadProxyURL;
    }
}
