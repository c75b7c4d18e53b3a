/*
 * Rebuilds web section module descriptors from stored protobuf data. deserialize parses the
 * combined stream into a list of WebSectionData messages. createModuleDescriptorFrom turns each
 * message into a dom4j "web-section" element with key, location, weight, name, label and optional
 * tooltip and condition. It then initialises a descriptor from the product-specific factory with
 * that element and the plugin from the retrieval service.
 */
package com.atlassian.plugin.connect.plugin.web.item;

import com.atlassian.plugin.connect.api.util.Dom4jUtils;
import com.atlassian.plugin.connect.api.web.condition.ConditionModuleFragmentFactory;
import com.atlassian.plugin.connect.plugin.lifecycle.storage.WebFragmentMessages;
import com.atlassian.plugin.connect.plugin.storage.ConditionStorageConverter;
import com.atlassian.plugin.connect.plugin.storage.ConnectI18nStorageConverter;
import com.atlassian.plugin.connect.spi.lifecycle.ConcatenatingConnectPluginModuleDeserializer;
import com.atlassian.plugin.connect.spi.lifecycle.ConnectPluginModuleDeserializationFailure;
import com.atlassian.plugin.connect.spi.web.item.ProductSpecificWebSectionModuleDescriptorFactory;
import com.atlassian.plugin.osgi.bridge.external.PluginRetrievalService;
import com.atlassian.plugin.web.descriptors.WebSectionModuleDescriptor;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.function.Supplier;

import org.dom4j.Element;
import org.dom4j.dom.DOMElement;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebSectionPluginModuleDeserializer
        extends ConcatenatingConnectPluginModuleDeserializer<WebFragmentMessages.WebSectionData, WebSectionModuleDescriptor, Void>
{
    /**
     * Used only to dump the built element at debug level.
     */
    private static final Logger log = LoggerFactory.getLogger(WebSectionPluginModuleDeserializer.class);

    private final ConditionModuleFragmentFactory conditionModuleFragmentFactory;
    private final ProductSpecificWebSectionModuleDescriptorFactory webSectionModuleDescriptorFactory;
    private final PluginRetrievalService pluginRetrievalService;
    private final ConnectI18nStorageConverter i18nStorageConverter;

    public WebSectionPluginModuleDeserializer(ConditionModuleFragmentFactory conditionModuleFragmentFactory,
                                              ProductSpecificWebSectionModuleDescriptorFactory webSectionModuleDescriptorFactory,
                                              PluginRetrievalService pluginRetrievalService,
                                              ConnectI18nStorageConverter i18nStorageConverter)
    {
        this.conditionModuleFragmentFactory = conditionModuleFragmentFactory;
        this.webSectionModuleDescriptorFactory = webSectionModuleDescriptorFactory;
        this.pluginRetrievalService = pluginRetrievalService;
        this.i18nStorageConverter = i18nStorageConverter;
    }

    @Override
    public String getId() {
        return "core:web-section";
    }

    @Override
    public Class<WebSectionModuleDescriptor> getDeserializedModuleDescriptorClass() {
        return WebSectionModuleDescriptor.class;
    }

    @Override
    public Class<? extends Void> getDeserializedModuleClass() {
        return Void.class;
    }

    @Override
    public List<WebFragmentMessages.WebSectionData> deserialize(InputStream combinedData) throws ConnectPluginModuleDeserializationFailure
    {
        try
        {
            // Reads the whole stream as one WebSectionCollection and returns its sections in
            // stored order. An IOException is rethrown wrapped as the declared deserialization
            // failure.
            return WebFragmentMessages.WebSectionCollection.parseFrom(combinedData).getWebSectionList();
        }
        catch (IOException e)
        {
            throw new ConnectPluginModuleDeserializationFailure(e);
        }
    }

    @Override
    public WebSectionModuleDescriptor createModuleDescriptorFrom(Supplier<String> addonKey, Supplier<String> pluginModuleKey, final WebFragmentMessages.WebSectionData intermediate)
    {
        final Element webSectionElement = new DOMElement("web-section");

        // Unlike the web item path, the key supplier is read again if a condition is present, so
        // the supplier is called once or twice per section.
        webSectionElement.addAttribute("key", pluginModuleKey.get());
        webSectionElement.addAttribute("location", intermediate.getLocation());
        webSectionElement.addAttribute("weight", Integer.toString(intermediate.getWeight()));

        // The converted name is used twice, as the name attribute and as the label text, and no
        // HTML escaping is applied on this path.
        final String name = i18nStorageConverter.fromProtobuf(intermediate.getName());

        webSectionElement.addAttribute("name", name);
        webSectionElement.addElement("label").setText(name);

        if (intermediate.hasTooltip())
        {
            webSectionElement.addElement("tooltip").setText(i18nStorageConverter.fromProtobuf(intermediate.getTooltip()));
        }

        if (intermediate.hasCondition())
        {
            // The single stored condition is converted and wrapped in a one-element list for the
            // fragment factory, which also needs the add-on key and module key.
            webSectionElement.add(conditionModuleFragmentFactory.createFragment(addonKey.get(), pluginModuleKey.get(), ImmutableList.of(ConditionStorageConverter.fromProtobufCondition(intermediate.getCondition()))));
        }

        // The guard stops the element from being printed to a string when debug logging is off.
        if (log.isDebugEnabled())
        {
            log.debug("Created web section: " + Dom4jUtils.printNode(webSectionElement));
        }

        // The descriptor comes from the product factory with no arguments, so everything it learns
        // about the section arrives through init with the element built above.
        final WebSectionModuleDescriptor descriptor = webSectionModuleDescriptorFactory.createWebSectionModuleDescriptor();
        descriptor.init(pluginRetrievalService.getPlugin(), webSectionElement);
        return descriptor;
    }
}
