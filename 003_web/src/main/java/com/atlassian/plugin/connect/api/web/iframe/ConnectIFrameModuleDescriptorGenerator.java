package com.atlassian.plugin.connect.api.web.iframe;

/**
 * Wraps a built iframe in an initialised module descriptor.
 */
public interface ConnectIFrameModuleDescriptorGenerator
{
    ConnectIFrameModuleDescriptor createModuleDescriptor(ConnectIFrame connectIFrame, String pluginModuleKey);
}
