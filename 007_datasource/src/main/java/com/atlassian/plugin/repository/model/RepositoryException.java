/*
 * Checked exception for repository failures, with a message and optionally the underlying cause.
 */
package com.atlassian.plugin.repository.model;

public class RepositoryException extends Exception {
    public RepositoryException(String message) {
        super(message);
    }

    public RepositoryException(String message, Throwable cause) {
        super(message, cause);
    }
}
