/*
 * Wires the real Connect deserializers, link factory and URI factory into one set of shared static
 * instances for the web tests. The add-on key, URI factory, link factory, condition factory and
 * i18n converter are shared across the deserializers, so all the tests see the same context path
 * /host/ and the same module-key scheme. Two helpers complete the set: stored turns a text-format
 * collection into the serialized bytes a deserializer reads, and xml prints a descriptor's element
 * as a compact string for exact comparison.
 */
package com.atlassian.plugin.connect.plugin.web;

import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.connect.api.util.Dom4jUtils;
import com.atlassian.plugin.connect.plugin.storage.ConnectI18nStorageConverter;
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
import com.atlassian.plugin.hostcontainer.HostContainer;
import com.atlassian.plugin.module.ModuleFactory;
import com.atlassian.plugin.osgi.bridge.external.PluginRetrievalService;
import com.atlassian.plugin.web.WebFragmentHelper;
import com.atlassian.plugin.web.WebInterfaceManager;
import com.google.protobuf.Message;
import com.google.protobuf.TextFormat;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

import org.dom4j.Element;

/** The deserializers as the host wires them, with the host's part played by small stand-ins. */
public final class Host
{
    /**
     * The add-on key of every record. Module keys built from it look like my-addon__web-item-1.
     */
    public static final String ADDON = "my-addon";
    public static final PluginRetrievalService PLUGINS = () -> new Plugin() {};
    public static final WebInterfaceManager WEB = () -> new WebFragmentHelper() {};
    /**
     * Every host-page URL produced here starts from this context path, as does every
     * product-relative link built through LINKS.
     */
    public static final ConnectUriFactoryImpl URIS = new ConnectUriFactoryImpl(new HostApplicationInfoImpl("/host/"));
    /**
     * The context filter lets only issue and space through. WebLinkTest relies on this, because
     * secret is dropped and ends up empty in a rendered URL.
     */
    public static final ConnectWebLinkFactoryImpl LINKS = new ConnectWebLinkFactoryImpl(WEB, URIS,
            new HostApplicationInfoImpl("/host/"), new UrlVariableSubstitutorImpl(), new PluggableParametersExtractorImpl(),
            new ModuleContextFilterImpl(List.of("issue", "space")));
    private static final ConditionModuleFragmentFactoryImpl CONDITIONS = new ConditionModuleFragmentFactoryImpl();
    private static final ConnectI18nStorageConverter I18N = new ConnectI18nStorageConverter();

    /**
     * Web items are built with the generic descriptor factory and LINKS, so a rebuilt web item's
     * getLink renders through the same URI factory and filter.
     */
    public static final WebItemPluginModuleDeserializer WEB_ITEMS = new WebItemPluginModuleDeserializer(
            new GenericWebItemModuleDescriptorFactory(WEB, LINKS), new IconModuleFragmentFactory(), CONDITIONS, PLUGINS, I18N);
    public static final WebSectionPluginModuleDeserializer WEB_SECTIONS = new WebSectionPluginModuleDeserializer(
            CONDITIONS, new GenericWebSectionModuleDescriptorFactory(WEB), PLUGINS, I18N);
    /**
     * The panel deserializer gets a filter that permits nothing.
     */
    public static final WebPanelPluginModuleDeserializer WEB_PANELS = new WebPanelPluginModuleDeserializer(CONDITIONS,
            PLUGINS, I18N, new HostContainer() {}, WEB, ModuleFactory.LEGACY_MODULE_FACTORY,
            new ModuleContextFilterImpl(List.of()), new PluggableParametersExtractorImpl(), null);
    /**
     * Iframe records pass through the builder factory and then the descriptor generator, which
     * creates the connect-iframe element carrying the key.
     */
    public static final ConnectIFramePluginModuleDeserializer IFRAMES = new ConnectIFramePluginModuleDeserializer(
            new ConnectIFrameBuilderFactoryImpl(),
            new ConnectIFrameModuleDescriptorGeneratorImpl(ModuleFactory.LEGACY_MODULE_FACTORY, PLUGINS));
    public static final ConfigurePageMetadataPluginModuleDeserializer CONFIGURE_PAGES =
            new ConfigurePageMetadataPluginModuleDeserializer(ModuleFactory.LEGACY_MODULE_FACTORY, PLUGINS);
    public static final PostInstallPageMetadataPluginModuleDeserializer POST_INSTALL_PAGES =
            new PostInstallPageMetadataPluginModuleDeserializer(ModuleFactory.LEGACY_MODULE_FACTORY, PLUGINS);

    /**
     * Only static members are used, so no instances are made.
     */
    private Host()
    {
    }

    /** The stored bytes of a collection given in text format. */
    public static InputStream stored(Message.Builder collection, String text) throws Exception
    {
        // merge adds to whatever the builder already holds, so callers pass a fresh newBuilder()
        // each time. Repeated blocks in the text become repeated entries.
        TextFormat.merge(text, collection);
        // The bytes are the binary encoding of the message, the same form the deserializers read
        // from storage.
        return new ByteArrayInputStream(collection.build().toByteArray());
    }

    public static String xml(Element element)
    {
        // Removes whitespace only between tags, so pretty-printed output becomes one line.
        // Whitespace inside text content is kept.
        return Dom4jUtils.printNode(element).replaceAll(">\\s+<", "><");
    }
}
