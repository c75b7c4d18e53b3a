/*
 * Rebuilds Connect iframe module descriptors from stored protobuf data. deserialize parses the
 * whole stream into a list of iframe records, wrapping any IOException in
 * ConnectPluginModuleDeserializationFailure. createModuleDescriptorFrom drives one record through
 * the iframe builder in three stages: the add-on and module keys give a module URI builder, the
 * record's template picks a templated builder, and the URL template yields an initialized builder
 * onto which optional settings are copied. The built iframe and the plugin module key then go to
 * the descriptor generator, which produces the returned descriptor.
 */
package com.atlassian.plugin.connect.plugin.web.panel;

import com.atlassian.plugin.connect.api.web.iframe.ConnectIFrame;
import com.atlassian.plugin.connect.api.web.iframe.ConnectIFrameBuilder;
import com.atlassian.plugin.connect.api.web.iframe.ConnectIFrameBuilderFactory;
import com.atlassian.plugin.connect.api.web.iframe.ConnectIFrameModuleDescriptor;
import com.atlassian.plugin.connect.api.web.iframe.ConnectIFrameModuleDescriptorGenerator;
import com.atlassian.plugin.connect.plugin.lifecycle.storage.ConnectIframeProtos;
import com.atlassian.plugin.connect.plugin.storage.ConditionStorageConverter;
import com.atlassian.plugin.connect.spi.lifecycle.ConcatenatingConnectPluginModuleDeserializer;
import com.atlassian.plugin.connect.spi.lifecycle.ConnectPluginModuleDeserializationFailure;
import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsService;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@ExportAsService
public class ConnectIFramePluginModuleDeserializer
        extends ConcatenatingConnectPluginModuleDeserializer<ConnectIframeProtos.ConnectIframeData, ConnectIFrameModuleDescriptor, ConnectIFrame>
{
    private final ConnectIFrameBuilderFactory connectIFrameBuilderFactory;
    private final ConnectIFrameModuleDescriptorGenerator connectIFrameModuleDescriptorGenerator;

    @Autowired
    public ConnectIFramePluginModuleDeserializer(ConnectIFrameBuilderFactory connectIFrameBuilderFactory,
                                                 ConnectIFrameModuleDescriptorGenerator connectIFrameModuleDescriptorGenerator)
    {
        this.connectIFrameBuilderFactory = connectIFrameBuilderFactory;
        this.connectIFrameModuleDescriptorGenerator = connectIFrameModuleDescriptorGenerator;
    }

    @Override
    public String getId()
    {
        return "core:connect-iframe";
    }

    @Override
    public Class<ConnectIFrameModuleDescriptor> getDeserializedModuleDescriptorClass()
    {
        return ConnectIFrameModuleDescriptor.class;
    }

    @Override
    public Class<? extends ConnectIFrame> getDeserializedModuleClass()
    {
        return ConnectIFrame.class;
    }

    @Override
    public List<ConnectIframeProtos.ConnectIframeData> deserialize(InputStream combinedData)
            throws ConnectPluginModuleDeserializationFailure
    {
        try
        {
            return ConnectIframeProtos.ConnectIframeCollection.parseFrom(combinedData).getConnectIframeList();
        }
        catch (IOException e)
        {
            throw new ConnectPluginModuleDeserializationFailure(e);
        }
    }

    @Override
    public ConnectIFrameModuleDescriptor createModuleDescriptorFrom(Supplier<String> addonKey, Supplier<String> pluginModuleKey, ConnectIframeProtos.ConnectIframeData iframeData)
    {
        // The add-on key comes from the supplier, while the module key is the bean key stored in
        // the record.
        final ConnectIFrameBuilder.ModuleUriBuilder moduleUriBuilder = connectIFrameBuilderFactory.builder()
                .addon(addonKey.get())
                .module(iframeData.getModuleBeanKey());

        ConnectIFrameBuilder.TemplatedBuilder templatedBuilder;

        // Picks the template from the stored enum: GENERIC_INLINE reuses the generic body template
        // with its flag set to true, and PAGE, like any value not listed here, falls back to the
        // page template. For example, a record stored with DIALOG gets dialogTemplate().
        switch (iframeData.getTemplate())
        {
            case GENERIC_BODY:
                templatedBuilder = moduleUriBuilder.genericBodyTemplate();
                break;
            case GENERIC_INLINE:
                templatedBuilder = moduleUriBuilder.genericBodyTemplate(true);
                break;
            case DIALOG:
                templatedBuilder = moduleUriBuilder.dialogTemplate();
                break;
            case PAGE:
            default:
                templatedBuilder = moduleUriBuilder.pageTemplate();
                break;
        }

        // The URL template is read unconditionally, unlike the optional settings below.
        final ConnectIFrameBuilder.InitializedBuilder initializedBuilder = templatedBuilder.urlTemplate(iframeData.getUrlTemplate());
        // Each has-check below means a setting absent from the record is never passed to the
        // builder, leaving whatever the builder already holds for it.
        if (iframeData.hasTitle())
        {
            initializedBuilder.title(iframeData.getTitle());
        }
        // Dimensions need both values: a record with a width but no height sets no size at all.
        if (iframeData.hasWidth() && iframeData.hasHeight())
        {
            initializedBuilder.dimensions(iframeData.getWidth(), iframeData.getHeight());
        }
        if (iframeData.hasDecorator())
        {
            initializedBuilder.decorator(iframeData.getDecorator());
        }
        if (iframeData.hasEnsureUniqueNamespace())
        {
            initializedBuilder.ensureUniqueNamespace(iframeData.getEnsureUniqueNamespace());
        }
        if (iframeData.hasIsDialog())
        {
            initializedBuilder.dialog(iframeData.getIsDialog());
        }
        if (iframeData.hasIsSimpleDialog())
        {
            initializedBuilder.simpleDialog(iframeData.getIsSimpleDialog());
        }
        if (iframeData.hasResizeToParent())
        {
            initializedBuilder.resizeToParent(iframeData.getResizeToParent());
        }
        if (iframeData.hasSign())
        {
            initializedBuilder.sign(iframeData.getSign());
        }
        if (iframeData.hasRedirect())
        {
            initializedBuilder.redirect(iframeData.getRedirect());
        }
        // The stored protobuf condition is converted back to the condition type the builder takes.
        if (iframeData.hasCondition())
        {
            initializedBuilder.condition(ConditionStorageConverter.fromProtobufCondition(iframeData.getCondition()));
        }
        // Each entry of the stored render-context map is added one at a time; an empty map adds
        // nothing.
        for (Map.Entry<String, String> additionalContext : iframeData.getAdditionalRenderContext().entrySet())
        {
            initializedBuilder.additionalRenderContext(additionalContext.getKey(), additionalContext.getValue());
        }

        // build() runs only after every optional setting is applied; the plugin module key
        // supplier is read here, once, to key the generated descriptor.
        return connectIFrameModuleDescriptorGenerator.createModuleDescriptor(initializedBuilder.build(), pluginModuleKey.get());
    }

}
