package com.atlassian.plugin.maven.license;

/**
 * A git command ended with a non-zero exit code.
 */
public class GitClientException extends Exception {
    public GitClientException(String message) {
        super(message);
    }
}
