/*
 * Rebuilds web panel module descriptors from stored protobuf data. deserialize parses the stream
 * into web panel records, and createModuleDescriptorFrom translates one record into a dom4j
 * element named remote-web-panel, then initializes a new WebPanelConnectModuleDescriptor from it.
 * The element's class attribute names IFrameWebPanel as the panel class. The nine injected
 * collaborators are held for the bean's lifetime; six are passed unchanged into each descriptor's
 * constructor, while the condition factory, i18n converter and plugin retrieval service are used
 * while building and initializing the element.
 */
package com.atlassian.plugin.connect.plugin.web.panel;

import com.atlassian.plugin.connect.api.web.PluggableParametersExtractor;
import com.atlassian.plugin.connect.api.web.condition.ConditionModuleFragmentFactory;
import com.atlassian.plugin.connect.api.web.context.ModuleContextFilter;
import com.atlassian.plugin.connect.api.web.iframe.ConnectIFrameModuleDescriptorAccessor;
import com.atlassian.plugin.connect.plugin.lifecycle.storage.WebFragmentMessages;
import com.atlassian.plugin.connect.plugin.storage.ConditionStorageConverter;
import com.atlassian.plugin.connect.plugin.storage.ConnectI18nStorageConverter;
import com.atlassian.plugin.connect.spi.lifecycle.ConcatenatingConnectPluginModuleDeserializer;
import com.atlassian.plugin.connect.spi.lifecycle.ConnectPluginModuleDeserializationFailure;
import com.atlassian.plugin.hostcontainer.HostContainer;
import com.atlassian.plugin.module.ModuleFactory;
import com.atlassian.plugin.osgi.bridge.external.PluginRetrievalService;
import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsService;
import com.atlassian.plugin.web.WebInterfaceManager;
import com.atlassian.plugin.web.model.WebPanel;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.dom4j.Element;
import org.dom4j.dom.DOMElement;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@ExportAsService
public class WebPanelPluginModuleDeserializer
        extends ConcatenatingConnectPluginModuleDeserializer<WebFragmentMessages.WebPanelData,
            WebPanelConnectModuleDescriptor, WebPanel>
{
    private final ConditionModuleFragmentFactory conditionModuleFragmentFactory;
    private final PluginRetrievalService pluginRetrievalService;
    private final ConnectI18nStorageConverter i18nStorageConverter;
    private final HostContainer hostContainer;
    private final WebInterfaceManager webInterfaceManager;
    private final ModuleFactory moduleFactory;
    private final ModuleContextFilter moduleContextFilter;
    private final PluggableParametersExtractor webFragmentModuleContextExtractor;
    private final ConnectIFrameModuleDescriptorAccessor iFrameModuleDescriptorAccessor;

    @Autowired
    public WebPanelPluginModuleDeserializer(ConditionModuleFragmentFactory conditionModuleFragmentFactory,
            PluginRetrievalService pluginRetrievalService,
            ConnectI18nStorageConverter i18nStorageConverter,
            HostContainer hostContainer,
            WebInterfaceManager webInterfaceManager,
            ModuleFactory moduleFactory,
            ModuleContextFilter moduleContextFilter,
            PluggableParametersExtractor webFragmentModuleContextExtractor,
            ConnectIFrameModuleDescriptorAccessor iFrameModuleDescriptorAccessor)
    {
        this.conditionModuleFragmentFactory = conditionModuleFragmentFactory;
        this.pluginRetrievalService = pluginRetrievalService;
        this.i18nStorageConverter = i18nStorageConverter;
        this.hostContainer = hostContainer;
        this.webInterfaceManager = webInterfaceManager;
        this.moduleFactory = moduleFactory;
        this.moduleContextFilter = moduleContextFilter;
        this.webFragmentModuleContextExtractor = webFragmentModuleContextExtractor;
        this.iFrameModuleDescriptorAccessor = iFrameModuleDescriptorAccessor;
    }

    @Override
    public String getId()
    {
        return "core:web-panel";
    }

    @Override
    public Class<WebPanelConnectModuleDescriptor> getDeserializedModuleDescriptorClass()
    {
        return WebPanelConnectModuleDescriptor.class;
    }

    @Override
    public Class<? extends WebPanel> getDeserializedModuleClass()
    {
        return WebPanel.class;
    }

    @Override
    public List<WebFragmentMessages.WebPanelData> deserialize(InputStream combinedData)
            throws ConnectPluginModuleDeserializationFailure
    {
        try
        {
            // Any IOException while reading or parsing the stream is rethrown wrapped in
            // ConnectPluginModuleDeserializationFailure.
            return WebFragmentMessages.WebPanelCollection.parseFrom(combinedData).getWebPanelList();
        }
        catch (IOException e)
        {
            throw new ConnectPluginModuleDeserializationFailure(e);
        }
    }

    @Override
    public WebPanelConnectModuleDescriptor createModuleDescriptorFrom(Supplier<String> addonKey, Supplier<String> moduleKey, WebFragmentMessages.WebPanelData intermediate)
    {
        // The attributes and children gathered here are what init reads below, so anything the
        // descriptor needs must be added before that call.
        Element webPanelElement = new DOMElement("remote-web-panel");
        // The module key supplier is read here and again when a condition fragment is built.
        webPanelElement.addAttribute("key", moduleKey.get());
        // The stored i18n name is converted to a string and used both here and as the label key.
        webPanelElement.addAttribute("name", i18nStorageConverter.fromProtobuf(intermediate.getName()));
        webPanelElement.addAttribute("location", intermediate.getLocation());
        // Weight is optional; a stored weight of 100 becomes the attribute value "100", and
        // without one no weight attribute is written.
        if (intermediate.hasWeight())
        {
            webPanelElement.addAttribute("weight", Integer.toString(intermediate.getWeight()));
        }
        // A stored condition is converted back and wrapped in a one-element list so the factory
        // can build a condition fragment from the add-on key and module key; the add-on key
        // supplier is only read on this path.
        if (intermediate.hasCondition())
        {
            DOMElement conditionFragment =
                    conditionModuleFragmentFactory.createFragment(addonKey.get(), moduleKey.get(), ImmutableList.of(
                    ConditionStorageConverter.fromProtobufCondition(intermediate.getCondition())));
            webPanelElement.add(conditionFragment);
        }
        webPanelElement.addElement("label").addAttribute("key", i18nStorageConverter.fromProtobuf(intermediate.getName()));
        // The tooltip, when present, goes into element text rather than an attribute.
        if (intermediate.hasTooltip())
        {
            Element tooltipElement = webPanelElement.addElement("tooltip");
            tooltipElement.setText(i18nStorageConverter.fromProtobuf(intermediate.getTooltip()));
        }
        webPanelElement.addAttribute("class", IFrameWebPanel.class.getName());
        // Width and height are checked independently and copied as given, so either may be set
        // without the other.
        if (intermediate.hasWidth())
        {
            webPanelElement.addAttribute("width", intermediate.getWidth());
        }
        if (intermediate.hasHeight())
        {
            webPanelElement.addAttribute("height", intermediate.getHeight());
        }
        webPanelElement.addAttribute("url", intermediate.getUrl());
        // Each stored parameter becomes its own param child with name and value attributes; a pair
        // with key a and value b yields one param element naming a with value b.
        for (Map.Entry<String,String> param : (intermediate.getParams().entrySet()))
        {
            webPanelElement.addElement("param").addAttribute("name", param.getKey()).addAttribute("value", param.getValue());
        }

        // The descriptor gets only the injected collaborators; everything specific to the record
        // reaches it through the element.
        WebPanelConnectModuleDescriptor descriptor = new WebPanelConnectModuleDescriptor(hostContainer,
                webInterfaceManager,
                moduleFactory,
                moduleContextFilter,
                webFragmentModuleContextExtractor,
                iFrameModuleDescriptorAccessor);

        // The element is complete at this point; init binds the descriptor to the plugin from the
        // retrieval service and reads the module settings from the element.
        descriptor.init(pluginRetrievalService.getPlugin(), webPanelElement);
        return descriptor;
    }

}
