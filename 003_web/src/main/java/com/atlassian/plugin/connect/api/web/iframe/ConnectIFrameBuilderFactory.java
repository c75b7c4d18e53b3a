package com.atlassian.plugin.connect.api.web.iframe;

/**
 * Hands out a fresh iframe builder per iframe.
 */
public interface ConnectIFrameBuilderFactory
{
    ConnectIFrameBuilder builder();
}
