// Plain stand-in for the plug-in framework host (not served by Maven Central): only the members called.
package com.atlassian.plugin.web.descriptors;

import com.atlassian.plugin.descriptors.AbstractModuleDescriptor;
import com.atlassian.plugin.module.ModuleFactory;
import com.atlassian.plugin.web.WebInterfaceManager;

/** The host's web section descriptor. */
public class DefaultWebSectionModuleDescriptor extends AbstractModuleDescriptor<Void> implements WebSectionModuleDescriptor
{
    public DefaultWebSectionModuleDescriptor(WebInterfaceManager webInterfaceManager)
    {
        super(ModuleFactory.LEGACY_MODULE_FACTORY);
    }

    @Override
    public Void getModule()
    {
        return null;
    }
}
