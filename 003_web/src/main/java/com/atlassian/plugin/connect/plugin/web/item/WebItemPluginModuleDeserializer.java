/*
 * Rebuilds web item module descriptors from stored protobuf data. deserialize parses a combined
 * input stream into a list of WebItemData messages. createModuleDescriptorFrom then turns each
 * message into a dom4j "web-item" element with label, link, section, weight, styles, params and
 * optional condition, icon and tooltip. It passes that element, with the URL, keys and flags, to
 * the product-specific factory, and initialises the result against the plugin from the retrieval
 * service.
 */
package com.atlassian.plugin.connect.plugin.web.item;

import com.atlassian.plugin.connect.api.web.condition.ConditionModuleFragmentFactory;
import com.atlassian.plugin.connect.modules.beans.AddonUrlContext;
import com.atlassian.plugin.connect.plugin.lifecycle.storage.ConditionProtos;
import com.atlassian.plugin.connect.plugin.lifecycle.storage.I18nMessages;
import com.atlassian.plugin.connect.plugin.lifecycle.storage.WebFragmentMessages;
import com.atlassian.plugin.connect.plugin.storage.ConditionStorageConverter;
import com.atlassian.plugin.connect.plugin.storage.ConnectI18nStorageConverter;
import com.atlassian.plugin.connect.spi.lifecycle.ConcatenatingConnectPluginModuleDeserializer;
import com.atlassian.plugin.connect.spi.lifecycle.ConnectPluginModuleDeserializationFailure;
import com.atlassian.plugin.connect.spi.web.item.ProductSpecificWebItemModuleDescriptorFactory;
import com.atlassian.plugin.osgi.bridge.external.PluginRetrievalService;
import com.atlassian.plugin.web.descriptors.WebItemModuleDescriptor;
import com.google.common.base.Joiner;
import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.commons.lang.StringEscapeUtils;
import org.dom4j.Element;
import org.dom4j.dom.DOMElement;

public class WebItemPluginModuleDeserializer
        extends ConcatenatingConnectPluginModuleDeserializer<WebFragmentMessages.WebItemData, WebItemModuleDescriptor, Void>
{

    /**
     * Reverses the map that WebItemModuleProviderImpl uses in the other direction, so the stored
     * context enum turns back into the bean's AddonUrlContext. BiMap.get returns null for a
     * context that has no entry.
     */
    private static final BiMap<WebFragmentMessages.AddonUrlContext, AddonUrlContext> ADD_ON_URL_CONTEXT_MAP = WebItemModuleProviderImpl.ADD_ON_URL_CONTEXT_MAP.inverse();

    private final ProductSpecificWebItemModuleDescriptorFactory productWebItemDescriptorFactory;
    private final IconModuleFragmentFactory iconModuleFragmentFactory;
    private final ConditionModuleFragmentFactory conditionModuleFragmentFactory;
    private final PluginRetrievalService pluginRetrievalService;
    private final ConnectI18nStorageConverter i18nStorageConverter;

    public WebItemPluginModuleDeserializer(ProductSpecificWebItemModuleDescriptorFactory productWebItemDescriptorFactory,
                                           IconModuleFragmentFactory iconModuleFragmentFactory,
                                           ConditionModuleFragmentFactory conditionModuleFragmentFactory,
                                           PluginRetrievalService pluginRetrievalService,
                                           ConnectI18nStorageConverter i18nStorageConverter)
    {
        this.iconModuleFragmentFactory = Objects.requireNonNull(iconModuleFragmentFactory, "iconModuleFragmentFactory");
        this.productWebItemDescriptorFactory = Objects.requireNonNull(productWebItemDescriptorFactory, "productWebItemDescriptorFactory");
        this.conditionModuleFragmentFactory = Objects.requireNonNull(conditionModuleFragmentFactory, "conditionModuleFragmentFactory");
        this.pluginRetrievalService = Objects.requireNonNull(pluginRetrievalService, "pluginRetrievalService");
        this.i18nStorageConverter = i18nStorageConverter;
    }

    @Override
    public String getId()
    {
        return "core:web-item";
    }

    @Override
    public Class<WebItemModuleDescriptor> getDeserializedModuleDescriptorClass() {
        return WebItemModuleDescriptor.class;
    }

    @Override
    public Class<? extends Void> getDeserializedModuleClass() {
        return Void.class;
    }

    @Override
    public List<WebFragmentMessages.WebItemData> deserialize(InputStream combinedData)
            throws ConnectPluginModuleDeserializationFailure
    {
        try
        {
            // The whole stream is read as one WebItemCollection, and its items come back in stored
            // order. Any IOException from parsing is rethrown wrapped as the deserialization
            // failure this method declares.
            return WebFragmentMessages.WebItemCollection.parseFrom(combinedData).getWebItemList();
        }
        catch (IOException e)
        {
            throw new ConnectPluginModuleDeserializationFailure(e);
        }
    }

    @Override
    public WebItemModuleDescriptor createModuleDescriptorFrom(Supplier<String> addonKeySupplier, Supplier<String> pluginModuleKeySupplier, WebFragmentMessages.WebItemData intermediate) {

        // Each supplier is read once here, and that one value is used for the element key, the
        // link id, the condition fragment and the descriptor.
        String addonKey = addonKeySupplier.get();

        String pluginModuleKey = pluginModuleKeySupplier.get();
        final Element webItemElement = new DOMElement("web-item");
        webItemElement.addAttribute("key", pluginModuleKey);

        AddonUrlContext addonUrlContext = ADD_ON_URL_CONTEXT_MAP.get(intermediate.getContext());
        boolean isDialog = intermediate.getIsDialog();

        // HTML escaping is applied only when the stored data asks for it, and then only to the
        // label text. The tooltip and the i18n key attribute are never passed through the escaper.
        final Function<String, String> escaper = intermediate.getNeedsEscaping() ? StringEscapeUtils::escapeHtml : Function.identity();
        final String name = escaper.apply(i18nStorageConverter.fromProtobuf(intermediate.getName()));

        webItemElement.addElement("label").setText(name);

        String url = intermediate.getUrl();

        webItemElement.addElement("link")
                    .addAttribute("linkId", pluginModuleKey)
                    .setText(url);

        boolean urlIsAbsolute = url.toLowerCase().startsWith("http");

        String section = intermediate.getSection();
        webItemElement.addAttribute("section", section);
        webItemElement.addAttribute("weight", Integer.toString(intermediate.getWeight()));
        // The key attribute takes the raw stored name value, not the converted and possibly
        // escaped label text built above.
        webItemElement.addAttribute("i18n-name-key", intermediate.getName().getValue());

        List<String> styles = intermediate.getStyleClassList();
        // An element is added only when at least one class is present. For example ["aui-button",
        // "primary"] becomes the text "aui-button primary".
        if (!styles.isEmpty())
        {
            webItemElement.addElement("styleClass").setText(Joiner.on(" ").join(styles));
        }

        addParamElements(intermediate.getParams(), webItemElement);

        // The stored data holds at most one condition, so it is wrapped in a one-element list for
        // the fragment factory.
        if (intermediate.hasCondition())
        {
            ConditionProtos.Condition condition = intermediate.getCondition();
            webItemElement.add(conditionModuleFragmentFactory.createFragment(addonKey, pluginModuleKey, ImmutableList.of(ConditionStorageConverter.fromProtobufCondition(condition))));
        }
        if (intermediate.hasIcon())
        {
            WebFragmentMessages.IconData iconData = intermediate.getIcon();
            // Only width, height and target URL are taken from the stored icon data to build the
            // icon fragment.
            webItemElement.add(iconModuleFragmentFactory.createFragmentWithTargetUrl(iconData.getWidth(), iconData.getHeight(), iconData.getTargetUrl()));
        }

        if (intermediate.hasTooltip())
        {
            I18nMessages.I18nProperty tooltip = intermediate.getTooltip();
            webItemElement.addElement("tooltip").setText(i18nStorageConverter.fromProtobuf(tooltip));
        }

        // The descriptor gets the original URL and the absolute flag computed above, not anything
        // read back from the element.
        return createWebItemDescriptor(addonKey, webItemElement, pluginModuleKey, url, urlIsAbsolute, addonUrlContext, isDialog, section);

    }

    /**
     * Writes one param child per map entry. The children follow the map's iteration order, and an
     * empty map adds nothing.
     */
    private void addParamElements(Map<String, String> params, Element container)
    {
        for (Map.Entry<String, String> entry : params.entrySet())
        {
            container.addElement("param").addAttribute("name", entry.getKey()).addAttribute("value", entry.getValue());
        }
    }

    private WebItemModuleDescriptor createWebItemDescriptor(String addonKey, Element webItemElement, String moduleKey, String url, boolean absolute, AddonUrlContext urlContext, boolean isDialog, String section)
    {
        // The attribute must be on the element before init is called below, because init receives
        // this element.
        webItemElement.addAttribute("system", "true");

        // The product factory creates the descriptor from the link data, and init then binds it to
        // the plugin returned by the retrieval service, using the element built by the caller.
        WebItemModuleDescriptor descriptor = productWebItemDescriptorFactory.createWebItemModuleDescriptor(url, addonKey, moduleKey, absolute, urlContext, isDialog, section);
        descriptor.init(pluginRetrievalService.getPlugin(), webItemElement);
        return descriptor;
    }
}
