package com.atlassian.plugin.maven.license;

/**
 * The non-Maven dependencies file holds an entry that is not "name--version.(license|scope|url)=value".
 */
public class NonMavenPropertiesException extends Exception {
    public NonMavenPropertiesException(String message) {
        super(message);
    }
}
