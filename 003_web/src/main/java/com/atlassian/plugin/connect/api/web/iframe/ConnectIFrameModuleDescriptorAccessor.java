package com.atlassian.plugin.connect.api.web.iframe;

/**
 * Finds the iframe descriptors of add-on modules; handed to web panel descriptors.
 */
public interface ConnectIFrameModuleDescriptorAccessor
{
}
