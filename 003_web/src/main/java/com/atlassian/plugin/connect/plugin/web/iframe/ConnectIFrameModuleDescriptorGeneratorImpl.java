/*
 * Builds the plugin-system descriptor for an iframe that has already been built, so the iframe can
 * be registered as a module. No XML is read: the method makes a bare connect-iframe element whose
 * only content is the module key. It then initialises the descriptor against the plugin returned
 * by the retrieval service. The descriptor's key and owner therefore come from that element and
 * plugin, while the descriptor carries the iframe itself.
 */
package com.atlassian.plugin.connect.plugin.web.iframe;

import com.atlassian.plugin.connect.api.web.iframe.ConnectIFrame;
import com.atlassian.plugin.connect.api.web.iframe.ConnectIFrameModuleDescriptor;
import com.atlassian.plugin.connect.api.web.iframe.ConnectIFrameModuleDescriptorGenerator;
import com.atlassian.plugin.module.ModuleFactory;
import com.atlassian.plugin.osgi.bridge.external.PluginRetrievalService;

import org.dom4j.dom.DOMElement;

/**
 * Creates the descriptor of a built iframe and initialises it from an element carrying its key.
 */
public class ConnectIFrameModuleDescriptorGeneratorImpl implements ConnectIFrameModuleDescriptorGenerator
{
    private final ModuleFactory moduleFactory;
    private final PluginRetrievalService pluginRetrievalService;

    /**
     * Both collaborators are only held. A new descriptor is made on every call, so no state is
     * shared between the descriptors created.
     */
    public ConnectIFrameModuleDescriptorGeneratorImpl(ModuleFactory moduleFactory, PluginRetrievalService pluginRetrievalService)
    {
        this.moduleFactory = moduleFactory;
        this.pluginRetrievalService = pluginRetrievalService;
    }

    @Override
    public ConnectIFrameModuleDescriptor createModuleDescriptor(ConnectIFrame connectIFrame, String pluginModuleKey)
    {
        ConnectIFrameModuleDescriptor descriptor = new ConnectIFrameModuleDescriptor(moduleFactory, connectIFrame);
        // The element has no children and one attribute. Rebuilt with the key
        // my-addon__connect-iframe-1, it prints as <connect-iframe
        // key="my-addon__connect-iframe-1"/>, which is what the iframe test expects.
        DOMElement element = new DOMElement("connect-iframe");
        element.addAttribute("key", pluginModuleKey);
        // init must run before the descriptor is returned, because it reads the key from the
        // element and ties the descriptor to the plugin.
        descriptor.init(pluginRetrievalService.getPlugin(), element);
        return descriptor;
    }
}
