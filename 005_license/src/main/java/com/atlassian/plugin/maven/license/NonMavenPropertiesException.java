package com.atlassian.plugin.maven.license;

/**
 * The non-Maven dependencies file holds an entry that is not "name--version=scope".
 */
public class NonMavenPropertiesException extends Exception {
    public NonMavenPropertiesException(String message) {
        super(message);
    }
}
