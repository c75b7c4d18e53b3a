package com.atlassian.plugin.repository;

/**
 * The administrator's settings of the repository client.
 */
public interface SystemConfiguration {
    /**
     * @return the URL plugin binaries are downloaded through, or null/empty to download them directly
     */
    String getDownloadProxyURL();
}
