/*
 * Describes an add-on web panel whose module is an iframe panel. The panel is built on request
 * from the url, width and height attributes of the descriptor's element. Only the module factory
 * is passed on to the base descriptor.
 */
package com.atlassian.plugin.connect.plugin.web.panel;

import com.atlassian.plugin.connect.api.web.PluggableParametersExtractor;
import com.atlassian.plugin.connect.api.web.context.ModuleContextFilter;
import com.atlassian.plugin.connect.api.web.iframe.ConnectIFrameModuleDescriptorAccessor;
import com.atlassian.plugin.descriptors.AbstractModuleDescriptor;
import com.atlassian.plugin.hostcontainer.HostContainer;
import com.atlassian.plugin.module.ModuleFactory;
import com.atlassian.plugin.web.WebInterfaceManager;
import com.atlassian.plugin.web.descriptors.WebFragmentModuleDescriptor;
import com.atlassian.plugin.web.model.WebPanel;

/**
 * Descriptor of an add-on's web panel; its module is an iframe of the panel's url, width and height
 * attributes.
 */
public class WebPanelConnectModuleDescriptor extends AbstractModuleDescriptor<WebPanel> implements WebFragmentModuleDescriptor<WebPanel>
{
    public WebPanelConnectModuleDescriptor(HostContainer hostContainer, WebInterfaceManager webInterfaceManager,
            ModuleFactory moduleFactory, ModuleContextFilter moduleContextFilter,
            PluggableParametersExtractor webFragmentModuleContextExtractor,
            ConnectIFrameModuleDescriptorAccessor iFrameModuleDescriptorAccessor)
    {
        super(moduleFactory);
    }

    @Override
    public WebPanel getModule()
    {
        // The attributes are read from the element given to init, so init must run first. A new
        // panel is built on every call. If an attribute is missing, dom4j returns null and the
        // panel gets a null for that value.
        return new IFrameWebPanel(getElement().attributeValue("url"), getElement().attributeValue("width"),
                getElement().attributeValue("height"));
    }
}
