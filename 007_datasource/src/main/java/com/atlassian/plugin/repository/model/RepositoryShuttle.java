package com.atlassian.plugin.repository.model;

import java.util.List;

/**
 * What the repository sends for one product build: the product's builds, the plugin categories and the plugins.
 */
public class RepositoryShuttle {
    private String productName;
    private List products;
    private RepositoryProduct latestProduct;
    private RepositoryCategory rootCategory;
    private List plugins;

    public String getProductName() {
        return productName;
    }

    public List getProducts() {
        return products;
    }

    public RepositoryProduct getLatestProduct() {
        return latestProduct;
    }

    public RepositoryCategory getRootCategory() {
        return rootCategory;
    }

    public List getPlugins() {
        return plugins;
    }
}
