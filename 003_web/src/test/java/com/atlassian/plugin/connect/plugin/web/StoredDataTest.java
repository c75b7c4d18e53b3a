/*
 * Checks behaviour shared by all the concatenating deserializers. The page deserializers each take
 * their own element name and key from the module type. Collections written one after another are
 * read as a single list, numbered in order. Malformed bytes fail with the checked deserialization
 * failure, with the parser's exception kept as its cause.
 */
package com.atlassian.plugin.connect.plugin.web;

import static com.atlassian.plugin.connect.plugin.web.Host.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.atlassian.plugin.ModuleDescriptor;
import com.atlassian.plugin.connect.api.web.page.UpmPageMetadata;
import com.atlassian.plugin.connect.plugin.lifecycle.storage.UpmPageMessages.UpmPageCollection;
import com.atlassian.plugin.connect.plugin.lifecycle.storage.WebFragmentMessages.WebItemCollection;
import com.atlassian.plugin.connect.spi.lifecycle.ConcatenatingConnectPluginModuleDeserializer;
import com.atlassian.plugin.connect.spi.lifecycle.ConnectPluginModuleDeserializationFailure;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

class StoredDataTest
{
    @ParameterizedTest
    @MethodSource("pageDeserializers")
    void rebuildsPageMetadataWithRawModuleKey(ConcatenatingConnectPluginModuleDeserializer<?, ? extends ModuleDescriptor<UpmPageMetadata>, ?> pages,
            String elementName) throws Exception
    {
        // Both page deserializers read the same UpmPageCollection format and differ only in their
        // id and element name.
        ModuleDescriptor<UpmPageMetadata> page = pages.createModuleDescriptors(ADDON,
                stored(UpmPageCollection.newBuilder(), "upm_page { raw_module_key: 'config' }")).get(0);

        // Follows createModuleDescriptors' key rule by dropping the first five characters of the
        // id. This gives the right key only when the prefix plus its colon is five characters
        // long.
        String key = "my-addon__" + pages.getId().substring(5) + "-1";
        assertEquals("<" + elementName + " key=\"" + key + "\"/>", xml(page.getElement()));
        // The page's add-on key is the one passed to createModuleDescriptors, and its module key
        // is the stored raw_module_key, not the generated plugin module key.
        assertEquals(List.of(ADDON, "config"), List.of(page.getModule().getAddonKey(), page.getModule().getModuleKey()));
    }

    static Stream<Object[]> pageDeserializers()
    {
        return Stream.of(new Object[] {CONFIGURE_PAGES, "connectConfigurePage"},
                new Object[] {POST_INSTALL_PAGES, "connectPostInstallPage"});
    }

    @Test
    void collectionsWrittenOneAfterAnotherReadAsOne() throws Exception
    {
        // Two separately serialized collections are joined byte for byte. Concatenated protobuf
        // messages parse as one merged message whose repeated fields are appended, which gives
        // three items.
        InputStream combined = new SequenceInputStream(
                stored(WebItemCollection.newBuilder(), "web_item { url: '/one' } web_item { url: '/two' }"),
                stored(WebItemCollection.newBuilder(), "web_item { url: '/three' }"));

        List<String> read = WEB_ITEMS.createModuleDescriptors(ADDON, combined).stream()
                .map(d -> d.getKey() + " " + d.getElement().elementText("link")).toList();

        // Numbering runs across the joined collections: /three is item 3, not a second item 1.
        assertEquals(List.of("my-addon__web-item-1 /one", "my-addon__web-item-2 /two", "my-addon__web-item-3 /three"), read);
    }

    @ParameterizedTest
    @MethodSource("allDeserializers")
    void malformedBytesFailWithDeserializationFailure(ConcatenatingConnectPluginModuleDeserializer<?, ?, ?> deserializer)
    {
        // field 1, length 5, but only one byte follows
        byte[] truncated = {0x0a, 0x05, 0x01};

        // deserialize is called directly, so the failure comes from parsing itself and not from
        // building descriptors.
        ConnectPluginModuleDeserializationFailure failure = assertThrows(ConnectPluginModuleDeserializationFailure.class,
                () -> deserializer.deserialize(new ByteArrayInputStream(truncated)));
        // The parser's own exception is kept as the cause.
        assertInstanceOf(InvalidProtocolBufferException.class, failure.getCause());
    }

    static Stream<ConcatenatingConnectPluginModuleDeserializer<?, ?, ?>> allDeserializers()
    {
        // Every deserializer that Host wires is listed here, so all six are checked for the
        // failure wrapping.
        return Stream.of(WEB_ITEMS, WEB_SECTIONS, WEB_PANELS, IFRAMES, CONFIGURE_PAGES, POST_INSTALL_PAGES);
    }
}
