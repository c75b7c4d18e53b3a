// Replacement for the plug-in host's login URI provider (not served by Maven Central).
package com.atlassian.sal.api.auth;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Builds the login page address that sends the user back to a given address afterwards. */
public class LoginUriProvider {

    private final String loginPage;

    /** @param loginPage the login page, e.g. "/login" */
    public LoginUriProvider(String loginPage) {
        this.loginPage = loginPage;
    }

    /** The login page with the return address, URL-encoded, as its "destination" parameter. */
    public URI getLoginUri(URI returnUri) {
        return URI.create(loginPage + (loginPage.contains("?") ? "&" : "?") + "destination="
                + URLEncoder.encode(returnUri.toString(), StandardCharsets.UTF_8));
    }
}
