/*
 * Holds the host build number passed in, the client version read once from
 * repository-client.properties in this class's package, and one XStream shared by every caller.
 * The XStream accepts only types under the model package and its subpackages and skips XML
 * elements it does not map.
 */
package com.atlassian.plugin.repository;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import com.thoughtworks.xstream.XStream;

/**
 * Repository manager of a host product whose build number is handed in; the client's own version
 * comes from the build.
 */
public class DefaultRepositoryManager implements RepositoryManager {
    private final String currentProductBuildNumber;
    private final String repositoryPluginVersion;
    private final XStream xStream;

    public DefaultRepositoryManager(String currentProductBuildNumber) {
        this.currentProductBuildNumber = currentProductBuildNumber;
        Properties properties = new Properties();
        // The resource is resolved relative to this class's package; a read error becomes an
        // IllegalStateException, so construction fails instead of leaving the version unset.
        try (InputStream in = DefaultRepositoryManager.class.getResourceAsStream("repository-client.properties")) {
            properties.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the repository client version", e);
        }
        // Null when the file has no "version" key.
        this.repositoryPluginVersion = properties.getProperty("version");
        xStream = new XStream();
        // The "**" wildcard admits the model package and every package below it.
        xStream.allowTypesByWildcard(new String[] {"com.atlassian.plugin.repository.model.**"});
        // the shuttle carries more than this client reads
        xStream.ignoreUnknownElements();
    }

    public String getCurrentProductBuildNumber() {
        return currentProductBuildNumber;
    }

    public String getRepositoryPluginVersion() {
        return repositoryPluginVersion;
    }

    public XStream getXStream() {
        return xStream;
    }
}
