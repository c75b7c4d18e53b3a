package com.atlassian.plugin.connect.api.web;

/**
 * Facts about the host application.
 */
public interface HostApplicationInfo
{
    /** The path the host is served under, without a trailing slash; empty at the root. */
    String getContextPath();
}
