/*
 * Supplies the host's standard web item descriptor, with one change: its link is not read from XML
 * but produced by the Connect link factory. The factory uses the URL, keys, absolute flag, URL
 * context and dialog flag captured when the descriptor was created. The caller still has to
 * initialise the returned descriptor before use.
 */
package com.atlassian.plugin.connect.plugin.web.item;

import com.atlassian.plugin.connect.api.web.ConnectWebLinkFactory;
import com.atlassian.plugin.connect.modules.beans.AddonUrlContext;
import com.atlassian.plugin.connect.spi.web.item.ProductSpecificWebItemModuleDescriptorFactory;
import com.atlassian.plugin.web.WebInterfaceManager;
import com.atlassian.plugin.web.descriptors.DefaultWebItemModuleDescriptor;
import com.atlassian.plugin.web.descriptors.WebItemModuleDescriptor;
import com.atlassian.plugin.web.model.WebLink;

/**
 * The host's web item descriptor, with its link built by the web link factory.
 */
public class GenericWebItemModuleDescriptorFactory implements ProductSpecificWebItemModuleDescriptorFactory
{
    private final WebInterfaceManager webInterfaceManager;
    private final ConnectWebLinkFactory connectWebLinkFactory;

    public GenericWebItemModuleDescriptorFactory(WebInterfaceManager webInterfaceManager, ConnectWebLinkFactory connectWebLinkFactory)
    {
        this.webInterfaceManager = webInterfaceManager;
        this.connectWebLinkFactory = connectWebLinkFactory;
    }

    @Override
    public WebItemModuleDescriptor createWebItemModuleDescriptor(String url, String addonKey, String moduleKey, boolean absolute,
            AddonUrlContext addonUrlContext, boolean isDialog, String section)
    {
        // The anonymous subclass keeps all other behaviour of the default descriptor and replaces
        // only getLink.
        return new DefaultWebItemModuleDescriptor(webInterfaceManager)
        {
            @Override
            public WebLink getLink()
            {
                // The factory is called again on every getLink call, with this descriptor as the
                // fragment. The captured arguments never change, so each call gives an equivalent
                // link.
                return connectWebLinkFactory.createLink(this, url, addonKey, moduleKey, absolute, addonUrlContext, isDialog);
            }
        };
    }
}
