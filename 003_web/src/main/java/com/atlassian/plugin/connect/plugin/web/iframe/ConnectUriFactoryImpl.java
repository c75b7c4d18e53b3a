/*
 * Builds the host-side URL that shows one module of an add-on. The add-on and module keys become
 * path segments. The module context becomes the query string, and a dialog adds a final dialog=1
 * flag. Every key, value and path segment is URL-encoded as UTF-8.
 */
package com.atlassian.plugin.connect.plugin.web.iframe;

import com.atlassian.plugin.connect.api.web.HostApplicationInfo;
import com.atlassian.plugin.connect.api.web.iframe.ConnectUriFactory;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.StringJoiner;

/**
 * Host URLs of add-on modules: {@code <context path>/servlet/connect/<add-on>/<module>?<context>},
 * with {@code dialog=1} for a dialog.
 */
public class ConnectUriFactoryImpl implements ConnectUriFactory
{
    private final HostApplicationInfo hostApplicationInfo;

    public ConnectUriFactoryImpl(HostApplicationInfo hostApplicationInfo)
    {
        this.hostApplicationInfo = hostApplicationInfo;
    }

    @Override
    public String createConnectAddonServletUri(String addonKey, String moduleKey, boolean dialog, Map<String, String> moduleContext)
    {
        // With an empty context and no dialog flag, the joiner yields "" instead of a lone "?".
        // When there are entries, the prefix is written once, before the first entry.
        StringJoiner query = new StringJoiner("&", "?", "").setEmptyValue("");
        for (Map.Entry<String, String> entry : moduleContext.entrySet())
        {
            // Query pairs follow the iteration order of the map. URLEncoder turns a space into
            // "+", so issue "A 1" becomes issue=A+1.
            query.add(encode(entry.getKey()) + "=" + encode(entry.getValue()));
        }
        if (dialog)
        {
            query.add("dialog=1");
        }
        // Example: keys "a" and "m", dialog true and context {issue: "A 1"} give the context path
        // followed by /servlet/connect/a/m?issue=A+1&dialog=1.
        return hostApplicationInfo.getContextPath() + "/servlet/connect/" + encode(addonKey) + "/" + encode(moduleKey) + query;
    }

    private static String encode(String value)
    {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
