/*
 * Checked exception for failures while setting up, updating or pushing the license repository.
 */
package com.atlassian.plugin.maven.license;

public class LicenseRepoException extends Exception {
    public LicenseRepoException(String message) {
        super(message);
    }

    public LicenseRepoException(String message, Throwable cause) {
        super(message, cause);
    }
}
