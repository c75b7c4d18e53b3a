package com.atlassian.plugin.maven.license.blackduck;

/**
 * The licence service could not be reached or set up.
 */
public class BlackDuckException extends RuntimeException {
    public BlackDuckException(String message, Throwable cause) {
        super(message, cause);
    }
}
