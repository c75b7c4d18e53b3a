package com.atlassian.plugin.connect.api.web.iframe;

import java.util.Map;

/**
 * Builds host URLs for add-on modules.
 */
public interface ConnectUriFactory
{
    /** The host page showing the module of the add-on, or a dialog of it, for the module context. */
    String createConnectAddonServletUri(String addonKey, String moduleKey, boolean dialog, Map<String, String> moduleContext);
}
