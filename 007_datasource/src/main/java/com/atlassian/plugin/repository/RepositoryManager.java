package com.atlassian.plugin.repository;

import com.thoughtworks.xstream.XStream;

/**
 * What the data sources need to know of the host product and of this repository client.
 */
public interface RepositoryManager {
    String getCurrentProductBuildNumber();

    String getRepositoryPluginVersion();

    /**
     * @return the XStream that reads the repository shuttle XML
     */
    XStream getXStream();
}
