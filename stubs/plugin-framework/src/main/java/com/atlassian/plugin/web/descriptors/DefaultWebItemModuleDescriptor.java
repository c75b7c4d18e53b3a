// Plain stand-in for the plug-in framework host (not served by Maven Central): only the members called.
package com.atlassian.plugin.web.descriptors;

import com.atlassian.plugin.descriptors.AbstractModuleDescriptor;
import com.atlassian.plugin.module.ModuleFactory;
import com.atlassian.plugin.web.WebInterfaceManager;
import com.atlassian.plugin.web.model.WebLink;

/** The host's web item descriptor: its link is the text of the link element. */
public class DefaultWebItemModuleDescriptor extends AbstractModuleDescriptor<Void> implements WebItemModuleDescriptor
{
    protected final WebInterfaceManager webInterfaceManager;

    public DefaultWebItemModuleDescriptor(WebInterfaceManager webInterfaceManager)
    {
        super(ModuleFactory.LEGACY_MODULE_FACTORY);
        this.webInterfaceManager = webInterfaceManager;
    }

    @Override
    public WebLink getLink()
    {
        return context -> getElement().elementTextTrim("link");
    }

    @Override
    public Void getModule()
    {
        return null;
    }
}
