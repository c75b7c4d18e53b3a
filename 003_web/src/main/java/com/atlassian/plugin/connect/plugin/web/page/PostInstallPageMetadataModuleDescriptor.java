/*
 * Exposes a Connect add-on's post-install page metadata as a module descriptor; the constructor
 * builds one UpmPageMetadata from the add-on key and the post-install page module key.
 */
package com.atlassian.plugin.connect.plugin.web.page;

import com.atlassian.plugin.connect.api.web.page.UpmPageMetadata;
import com.atlassian.plugin.descriptors.AbstractModuleDescriptor;
import com.atlassian.plugin.module.ModuleFactory;

/**
 * Module descriptor holding the UPM post-install page metadata of a Connect add-on.
 */
public class PostInstallPageMetadataModuleDescriptor extends AbstractModuleDescriptor<UpmPageMetadata>
{
    private UpmPageMetadata upmPageMetadata;

    public PostInstallPageMetadataModuleDescriptor(
            final ModuleFactory moduleFactory,
            final String addonKey,
            final String postInstallPageModuleKey)
    {
        super(moduleFactory);
        this.upmPageMetadata = new UpmPageMetadata(addonKey, postInstallPageModuleKey);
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
