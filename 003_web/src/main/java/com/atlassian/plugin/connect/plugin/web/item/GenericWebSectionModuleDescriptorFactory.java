/*
 * Supplies the host's standard web section descriptor, tied to the shared web interface manager
 * and left uninitialised for the caller to set up.
 */
package com.atlassian.plugin.connect.plugin.web.item;

import com.atlassian.plugin.connect.spi.web.item.ProductSpecificWebSectionModuleDescriptorFactory;
import com.atlassian.plugin.web.WebInterfaceManager;
import com.atlassian.plugin.web.descriptors.DefaultWebSectionModuleDescriptor;
import com.atlassian.plugin.web.descriptors.WebSectionModuleDescriptor;

/**
 * The host's web section descriptor.
 */
public class GenericWebSectionModuleDescriptorFactory implements ProductSpecificWebSectionModuleDescriptorFactory
{
    private final WebInterfaceManager webInterfaceManager;

    public GenericWebSectionModuleDescriptorFactory(WebInterfaceManager webInterfaceManager)
    {
        this.webInterfaceManager = webInterfaceManager;
    }

    @Override
    public WebSectionModuleDescriptor createWebSectionModuleDescriptor()
    {
        // A fresh, uninitialised descriptor is returned on each call, so no instance is shared
        // between sections.
        return new DefaultWebSectionModuleDescriptor(webInterfaceManager);
    }
}
