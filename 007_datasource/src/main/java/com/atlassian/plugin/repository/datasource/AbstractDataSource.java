package com.atlassian.plugin.repository.datasource;

import com.atlassian.plugin.repository.RepositoryManager;
import com.atlassian.plugin.repository.SystemConfiguration;

import org.apache.log4j.Logger;

/**
 * Base of the data sources: holds the repository manager and the system configuration the host hands in.
 */
public abstract class AbstractDataSource {
    protected final Logger log = Logger.getLogger(getClass());
    private RepositoryManager repositoryManager;
    private SystemConfiguration systemConfiguration;

    public RepositoryManager getRepositoryManager() {
        return repositoryManager;
    }

    public void setRepositoryManager(RepositoryManager repositoryManager) {
        this.repositoryManager = repositoryManager;
    }

    /**
     * @return the system configuration, or null when none was handed in
     */
    public SystemConfiguration getSystemConfiguration() {
        return systemConfiguration;
    }

    public void setSystemConfiguration(SystemConfiguration systemConfiguration) {
        this.systemConfiguration = systemConfiguration;
    }
}
