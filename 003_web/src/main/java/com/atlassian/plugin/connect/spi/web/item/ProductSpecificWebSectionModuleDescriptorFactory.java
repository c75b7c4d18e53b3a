package com.atlassian.plugin.connect.spi.web.item;

import com.atlassian.plugin.web.descriptors.WebSectionModuleDescriptor;

/**
 * Creates the web section descriptor of the host product; the caller initialises it.
 */
public interface ProductSpecificWebSectionModuleDescriptorFactory
{
    WebSectionModuleDescriptor createWebSectionModuleDescriptor();
}
