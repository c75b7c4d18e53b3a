package com.atlassian.plugin.repository.model;

/**
 * A category of the repository's plugins.
 */
public class RepositoryCategory {
}
