// Replacement for the plug-in host's user manager (not served by Maven Central).
package com.atlassian.sal.api.user;

import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/** Knows the logged-in user of a request and which users are system administrators. */
public class UserManager {

    private final Set<String> systemAdmins;

    public UserManager(Set<String> systemAdmins) {
        this.systemAdmins = systemAdmins;
    }

    /** The request's authenticated user name, or null for an anonymous request. */
    public String getRemoteUsername(HttpServletRequest request) {
        return request.getRemoteUser();
    }

    public boolean isSystemAdmin(String username) {
        return systemAdmins.contains(username);
    }
}
