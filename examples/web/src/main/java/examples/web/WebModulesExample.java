/*
 * Command-line round trip for stored Connect module collections: it parses a protobuf text-format
 * file into the collection message for the chosen module type, serializes it to bytes, and hands
 * those bytes to that type's deserializer to rebuild module descriptors. Every deserializer is
 * wired with minimal local collaborators built in main, and one context map feeds both the module
 * context filter and the rendering of web item links. Each descriptor is printed as XML, and
 * iframe and page metadata modules are also printed field by field.
 */
package examples.web;

import com.atlassian.plugin.ModuleDescriptor;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.connect.api.util.Dom4jUtils;
import com.atlassian.plugin.connect.api.web.iframe.ConnectIFrame;
import com.atlassian.plugin.connect.api.web.page.UpmPageMetadata;
import com.atlassian.plugin.connect.modules.beans.nested.ConditionalBean;
import com.atlassian.plugin.connect.plugin.lifecycle.storage.ConnectIframeProtos;
import com.atlassian.plugin.connect.plugin.lifecycle.storage.UpmPageMessages;
import com.atlassian.plugin.connect.plugin.lifecycle.storage.WebFragmentMessages;
import com.atlassian.plugin.connect.plugin.storage.ConnectI18nStorageConverter;
import com.atlassian.plugin.connect.plugin.web.HostApplicationInfoImpl;
import com.atlassian.plugin.connect.plugin.web.UrlVariableSubstitutorImpl;
import com.atlassian.plugin.connect.plugin.web.condition.ConditionModuleFragmentFactoryImpl;
import com.atlassian.plugin.connect.plugin.web.context.ModuleContextFilterImpl;
import com.atlassian.plugin.connect.plugin.web.context.PluggableParametersExtractorImpl;
import com.atlassian.plugin.connect.plugin.web.iframe.ConnectIFrameBuilderFactoryImpl;
import com.atlassian.plugin.connect.plugin.web.iframe.ConnectIFrameModuleDescriptorGeneratorImpl;
import com.atlassian.plugin.connect.plugin.web.iframe.ConnectUriFactoryImpl;
import com.atlassian.plugin.connect.plugin.web.item.ConnectWebLinkFactoryImpl;
import com.atlassian.plugin.connect.plugin.web.item.GenericWebItemModuleDescriptorFactory;
import com.atlassian.plugin.connect.plugin.web.item.GenericWebSectionModuleDescriptorFactory;
import com.atlassian.plugin.connect.plugin.web.item.IconModuleFragmentFactory;
import com.atlassian.plugin.connect.plugin.web.item.WebItemPluginModuleDeserializer;
import com.atlassian.plugin.connect.plugin.web.item.WebSectionPluginModuleDeserializer;
import com.atlassian.plugin.connect.plugin.web.page.ConfigurePageMetadataPluginModuleDeserializer;
import com.atlassian.plugin.connect.plugin.web.page.PostInstallPageMetadataPluginModuleDeserializer;
import com.atlassian.plugin.connect.plugin.web.panel.ConnectIFramePluginModuleDeserializer;
import com.atlassian.plugin.connect.plugin.web.panel.WebPanelPluginModuleDeserializer;
import com.atlassian.plugin.connect.spi.lifecycle.ConcatenatingConnectPluginModuleDeserializer;
import com.atlassian.plugin.hostcontainer.HostContainer;
import com.atlassian.plugin.module.ModuleFactory;
import com.atlassian.plugin.osgi.bridge.external.PluginRetrievalService;
import com.atlassian.plugin.web.WebFragmentHelper;
import com.atlassian.plugin.web.WebInterfaceManager;
import com.atlassian.plugin.web.descriptors.WebItemModuleDescriptor;
import com.google.protobuf.Message;
import com.google.protobuf.TextFormat;

import java.io.ByteArrayInputStream;
import java.lang.reflect.RecordComponent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays the host: reads a module type and a text-format file of that type's stored collection,
 * turns it into the stored binary form, rebuilds the descriptors and prints them. Further
 * {@code name=value} arguments are the rendering context of web item links.
 */
public final class WebModulesExample
{
    /**
     * Add-on key given to the deserializer and to the condition fragment factory, so every
     * descriptor is built for this one add-on.
     */
    private static final String ADDON_KEY = "example-addon";

    public static void main(String[] args) throws Exception
    {
        if (args.length < 2)
        {
            System.err.println("usage: <web-item|web-section|web-panel|connect-iframe|configure-page-metadata|"
                    + "post-install-page-metadata> <text-format file> [name=value ...]");
            System.exit(2);
        }
        Map<String, Object> context = new LinkedHashMap<>();
        // Arguments after the first two are name=value pairs; splitting with limit 2 keeps any
        // later '=' in the value, so a=b=c gives a -> "b=c", and a bare name maps to an empty
        // string.
        for (int i = 2; i < args.length; i++)
        {
            String[] pair = args[i].split("=", 2);
            context.put(pair[0], pair.length > 1 ? pair[1] : "");
        }

        // Lambdas implement these single-method services, each returning an empty anonymous plugin
        // or helper.
        PluginRetrievalService plugins = () -> new Plugin() {};
        WebInterfaceManager webInterfaceManager = () -> new WebFragmentHelper() {};
        HostApplicationInfoImpl hostApplicationInfo = new HostApplicationInfoImpl("/host");
        // The filter is built from the context map's names.
        ModuleContextFilterImpl moduleContextFilter = new ModuleContextFilterImpl(context.keySet());
        PluggableParametersExtractorImpl extractor = new PluggableParametersExtractorImpl();
        ConditionModuleFragmentFactoryImpl conditions = new ConditionModuleFragmentFactoryImpl();
        ConnectI18nStorageConverter i18n = new ConnectI18nStorageConverter();
        ModuleFactory moduleFactory = ModuleFactory.LEGACY_MODULE_FACTORY;

        ConcatenatingConnectPluginModuleDeserializer<?, ?, ?> deserializer;
        Message.Builder collection;
        // A leading "core:" is removed, so core:web-item picks the same case as web-item.
        switch (args[0].replaceFirst("^core:", ""))
        {
            // Each case pairs a deserializer with a builder of the collection message it reads;
            // both page metadata types share one collection message.
            case "web-item":
                ConnectWebLinkFactoryImpl links = new ConnectWebLinkFactoryImpl(webInterfaceManager,
                        new ConnectUriFactoryImpl(hostApplicationInfo), hostApplicationInfo, new UrlVariableSubstitutorImpl(),
                        extractor, moduleContextFilter);
                deserializer = new WebItemPluginModuleDeserializer(new GenericWebItemModuleDescriptorFactory(webInterfaceManager, links),
                        new IconModuleFragmentFactory(), conditions, plugins, i18n);
                collection = WebFragmentMessages.WebItemCollection.newBuilder();
                break;
            case "web-section":
                deserializer = new WebSectionPluginModuleDeserializer(conditions,
                        new GenericWebSectionModuleDescriptorFactory(webInterfaceManager), plugins, i18n);
                collection = WebFragmentMessages.WebSectionCollection.newBuilder();
                break;
            case "web-panel":
                deserializer = new WebPanelPluginModuleDeserializer(conditions, plugins, i18n, new HostContainer() {},
                        webInterfaceManager, moduleFactory, moduleContextFilter, extractor, null);
                collection = WebFragmentMessages.WebPanelCollection.newBuilder();
                break;
            case "connect-iframe":
                deserializer = new ConnectIFramePluginModuleDeserializer(new ConnectIFrameBuilderFactoryImpl(),
                        new ConnectIFrameModuleDescriptorGeneratorImpl(moduleFactory, plugins));
                collection = ConnectIframeProtos.ConnectIframeCollection.newBuilder();
                break;
            case "configure-page-metadata":
                deserializer = new ConfigurePageMetadataPluginModuleDeserializer(moduleFactory, plugins);
                collection = UpmPageMessages.UpmPageCollection.newBuilder();
                break;
            case "post-install-page-metadata":
                deserializer = new PostInstallPageMetadataPluginModuleDeserializer(moduleFactory, plugins);
                collection = UpmPageMessages.UpmPageCollection.newBuilder();
                break;
            default:
                System.err.println("unknown module type: " + args[0]);
                // The return keeps deserializer and collection definitely assigned after the
                // switch, which the code below needs.
                System.exit(2);
                return;
        }

        // Text format fills the builder, and toByteArray gives the binary form that the
        // deserializer reads back from a stream; a file that does not parse as that message type
        // fails here.
        TextFormat.merge(Files.readString(Path.of(args[1])), collection);
        byte[] stored = collection.build().toByteArray();
        List<? extends ModuleDescriptor<?>> descriptors =
                deserializer.createModuleDescriptors(ADDON_KEY, new ByteArrayInputStream(stored));

        // The deserializer's id, the descriptor count and the byte size are printed before any
        // descriptor.
        System.out.println(deserializer.getId() + ": " + descriptors.size() + " descriptor(s) from " + stored.length + " stored bytes");
        for (ModuleDescriptor<?> descriptor : descriptors)
        {
            System.out.println();
            System.out.println("key: " + descriptor.getKey());
            System.out.println(Dom4jUtils.printNode(descriptor.getElement()));
            // Only web item descriptors have a link, and it is rendered with the command-line
            // context.
            if (descriptor instanceof WebItemModuleDescriptor)
            {
                System.out.println("link: " + ((WebItemModuleDescriptor) descriptor).getLink().getRenderedUrl(context));
            }
            Object module = descriptor.getModule();
            if (module instanceof ConnectIFrame)
            {
                System.out.println("iframe:");
                // Reads each record component through its accessor, so every field of the iframe
                // record is printed in declaration order.
                for (RecordComponent component : ConnectIFrame.class.getRecordComponents())
                {
                    Object value = component.getAccessor().invoke(module);
                    if (value instanceof ConditionalBean)
                    {
                        // A conditional value is printed as the XML fragment built for it, with
                        // whitespace between tags removed so it fits on one line, so "<a>\n
                        // <b/>\n</a>" becomes "<a><b/></a>".
                        value = Dom4jUtils.printNode(conditions.createFragment(ADDON_KEY, descriptor.getKey(),
                                List.of((ConditionalBean) value))).replaceAll(">\\s+<", "><");
                    }
                    System.out.println("  " + component.getName() + ": " + value);
                }
            }
            else if (module instanceof UpmPageMetadata)
            {
                // Page metadata modules print their add-on and module keys.
                UpmPageMetadata page = (UpmPageMetadata) module;
                System.out.println("page: add-on " + page.getAddonKey() + ", module " + page.getModuleKey());
            }
        }
    }
}
