package com.atlassian.plugin.connect.api.web.iframe;

import com.atlassian.plugin.descriptors.AbstractModuleDescriptor;
import com.atlassian.plugin.module.ModuleFactory;

/**
 * Descriptor of an add-on module shown in an iframe; its module is the built iframe.
 */
public class ConnectIFrameModuleDescriptor extends AbstractModuleDescriptor<ConnectIFrame>
{
    private final ConnectIFrame connectIFrame;

    public ConnectIFrameModuleDescriptor(ModuleFactory moduleFactory, ConnectIFrame connectIFrame)
    {
        super(moduleFactory);
        this.connectIFrame = connectIFrame;
    }

    @Override
    public ConnectIFrame getModule()
    {
        return connectIFrame;
    }
}
