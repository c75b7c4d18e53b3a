package com.atlassian.plugin.connect.spi.web.item;

import com.atlassian.plugin.connect.modules.beans.AddonUrlContext;
import com.atlassian.plugin.web.descriptors.WebItemModuleDescriptor;

/**
 * Creates the web item descriptor of the host product; the caller initialises it.
 */
public interface ProductSpecificWebItemModuleDescriptorFactory
{
    WebItemModuleDescriptor createWebItemModuleDescriptor(String url, String addonKey, String moduleKey, boolean absolute,
            AddonUrlContext addonUrlContext, boolean isDialog, String section);
}
