/*
 * Stores the host's context path once, trimmed of one trailing slash.
 */
package com.atlassian.plugin.connect.plugin.web;

import com.atlassian.plugin.connect.api.web.HostApplicationInfo;

/**
 * Host facts as the host configures them.
 */
public class HostApplicationInfoImpl implements HostApplicationInfo
{
    private final String contextPath;

    public HostApplicationInfoImpl(String contextPath)
    {
        // Only one slash is removed: "/jira/" becomes "/jira", while "/jira//" keeps one.
        this.contextPath = contextPath.endsWith("/") ? contextPath.substring(0, contextPath.length() - 1) : contextPath;
    }

    @Override
    public String getContextPath()
    {
        return contextPath;
    }
}
