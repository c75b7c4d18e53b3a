/*
 * Restores the post-install page metadata of add-ons from a stored binary stream. deserialize
 * parses the stream as a protobuf page collection and returns its page records, and
 * createModuleDescriptorFrom turns one record into an initialized
 * PostInstallPageMetadataModuleDescriptor. getId and the two class getters identify this
 * deserializer and the descriptor and module types it yields. The module factory and plugin
 * retrieval service are set once in the constructor and shared by every descriptor created.
 */
package com.atlassian.plugin.connect.plugin.web.page;

import com.atlassian.plugin.connect.api.web.page.UpmPageMetadata;
import com.atlassian.plugin.connect.plugin.lifecycle.storage.UpmPageMessages;
import com.atlassian.plugin.connect.spi.lifecycle.ConcatenatingConnectPluginModuleDeserializer;
import com.atlassian.plugin.connect.spi.lifecycle.ConnectPluginModuleDeserializationFailure;
import com.atlassian.plugin.module.ModuleFactory;
import com.atlassian.plugin.osgi.bridge.external.PluginRetrievalService;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.function.Supplier;

import org.dom4j.dom.DOMElement;

public class PostInstallPageMetadataPluginModuleDeserializer
        extends ConcatenatingConnectPluginModuleDeserializer<UpmPageMessages.UpmPageData,
            PostInstallPageMetadataModuleDescriptor, UpmPageMetadata>
{
    private final ModuleFactory moduleFactory;
    private final PluginRetrievalService pluginRetrievalService;

    public PostInstallPageMetadataPluginModuleDeserializer(ModuleFactory moduleFactory,
            PluginRetrievalService pluginRetrievalService)
    {
        this.moduleFactory = moduleFactory;
        this.pluginRetrievalService = pluginRetrievalService;
    }

    @Override
    public String getId()
    {
        return "core:post-install-page-metadata";
    }

    @Override
    public Class<PostInstallPageMetadataModuleDescriptor> getDeserializedModuleDescriptorClass()
    {
        return PostInstallPageMetadataModuleDescriptor.class;
    }

    @Override
    public Class<? extends UpmPageMetadata> getDeserializedModuleClass()
    {
        return UpmPageMetadata.class;
    }

    @Override
    public List<UpmPageMessages.UpmPageData> deserialize(InputStream combinedData)
            throws ConnectPluginModuleDeserializationFailure
    {
        try
        {
            // Any IOException from reading or parsing the stream is rethrown wrapped in
            // ConnectPluginModuleDeserializationFailure; a collection with no pages gives an empty
            // list.
            return UpmPageMessages.UpmPageCollection.parseFrom(combinedData).getUpmPageList();
        }
        catch (IOException e)
        {
            throw new ConnectPluginModuleDeserializationFailure(e);
        }
    }

    @Override
    public PostInstallPageMetadataModuleDescriptor createModuleDescriptorFrom(Supplier<String> addonKey, Supplier<String> pluginModuleKey, UpmPageMessages.UpmPageData intermediate)
    {
        // The metadata pairs the add-on key with the raw module key stored in the record, not with
        // the plugin module key.
        PostInstallPageMetadataModuleDescriptor descriptor = new PostInstallPageMetadataModuleDescriptor(moduleFactory,
                addonKey.get(), intermediate.getRawModuleKey());

        DOMElement element = new DOMElement("connectPostInstallPage");
        element.setAttribute("key", pluginModuleKey.get());

        // The element carries only the plugin module key; init takes the descriptor's key from it,
        // so the attribute is set before this call.
        descriptor.init(pluginRetrievalService.getPlugin(), element);

        return descriptor;
    }
}
