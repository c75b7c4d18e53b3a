/*
 * Exposes a Connect add-on's configure-page metadata as a module descriptor; the constructor
 * builds one UpmPageMetadata from the add-on key and the configure-page module key.
 */
package com.atlassian.plugin.connect.plugin.web.page;

import com.atlassian.plugin.connect.api.web.page.UpmPageMetadata;
import com.atlassian.plugin.descriptors.AbstractModuleDescriptor;
import com.atlassian.plugin.module.ModuleFactory;

/**
 * Module descriptor holding the UPM configure page metadata of a Connect add-on.
 */
public class ConfigurePageMetadataModuleDescriptor extends AbstractModuleDescriptor<UpmPageMetadata>
{
    private final UpmPageMetadata upmPageMetadata;

    public ConfigurePageMetadataModuleDescriptor(
            final ModuleFactory moduleFactory,
            final String addonKey,
            final String configurePageModuleKey)
    {
        super(moduleFactory);
        this.upmPageMetadata = new UpmPageMetadata(addonKey, configurePageModuleKey);
    }

    /**
     * Returns the instance built in the constructor on every call, so the module factory is never
     * consulted here.
     */
    @Override
    public UpmPageMetadata getModule()
    {
        return upmPageMetadata;
    }
}
