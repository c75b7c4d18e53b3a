package com.atlassian.plugin.repository.model;

/**
 * One released build of the host product.
 */
public class RepositoryProduct {
    private int build;
    private String version;

    public int getBuild() {
        return build;
    }

    public String getVersion() {
        return version;
    }
}
