/*
 * Checks that a stored web item record is rebuilt into a host web item descriptor with the
 * expected XML element and a working link. The full record maps every field, including nested
 * conditions, an icon and a tooltip. The name is escaped only when the record asks for it.
 * Optional fields left out write nothing, except for an empty section and a weight of zero.
 */
package com.atlassian.plugin.connect.plugin.web;

import static com.atlassian.plugin.connect.plugin.web.Host.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.atlassian.plugin.connect.plugin.lifecycle.storage.WebFragmentMessages.WebItemCollection;
import com.atlassian.plugin.web.descriptors.WebItemModuleDescriptor;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class WebItemTest
{
    /**
     * Fails unless exactly one descriptor is read, so each test checks a single record.
     */
    private static WebItemModuleDescriptor only(String text) throws Exception
    {
        List<WebItemModuleDescriptor> descriptors = WEB_ITEMS.createModuleDescriptors(ADDON, stored(WebItemCollection.newBuilder(), text));
        assertEquals(1, descriptors.size());
        return descriptors.get(0);
    }

    @Test
    void rebuildsWebItemFromStoredRecord() throws Exception
    {
        WebItemModuleDescriptor item = only("web_item { context: PRODUCT is_dialog: true name { value: 'Open' }"
                + " url: '/browse/{issue}' section: 'tools' weight: 40 style_class: 'a' style_class: 'b'"
                + " params { key: 'p' value: 'v' }"
                + " condition { type: OR conditions { condition: 'logged_in' invert: true }"
                + "   conditions { condition: 'has_role' params { key: 'role' value: 'admin' } } }"
                + " icon { width: 16 height: 12 target_url: '/i.png' } tooltip { value: 'Tip' } }");

        // The key is the add-on key, then web-item, then position 1.
        assertEquals("my-addon__web-item-1", item.getKey());
        // The label and i18n-name-key both come from the name. linkId is the module key, and the
        // style classes are joined with a space. The stored OR condition is wrapped in an outer
        // AND. Every condition gets addonKey and moduleKey params placed before its own stored
        // params.
        assertEquals("<web-item key=\"my-addon__web-item-1\" section=\"tools\" weight=\"40\" i18n-name-key=\"Open\" system=\"true\">"
                + "<label>Open</label><link linkId=\"my-addon__web-item-1\">/browse/{issue}</link><styleClass>a b</styleClass>"
                + "<param name=\"p\" value=\"v\"/>"
                + "<conditions type=\"AND\"><conditions type=\"OR\">"
                + "<condition name=\"logged_in\" invert=\"true\"><param name=\"addonKey\" value=\"my-addon\"/>"
                + "<param name=\"moduleKey\" value=\"my-addon__web-item-1\"/></condition>"
                + "<condition name=\"has_role\"><param name=\"addonKey\" value=\"my-addon\"/>"
                + "<param name=\"moduleKey\" value=\"my-addon__web-item-1\"/><param name=\"role\" value=\"admin\"/></condition>"
                + "</conditions></conditions>"
                + "<icon width=\"16\" height=\"12\"><link>/i.png</link></icon><tooltip>Tip</tooltip></web-item>",
                xml(item.getElement()));
        // a product-relative link is a host path
        assertEquals("/host/browse/I-1", item.getLink().getRenderedUrl(Map.of("issue", "I-1")));
    }

    @Test
    void escapesLabelOnlyWhenRecordAsksForIt() throws Exception
    {
        // The record is left unclosed so that each assertion can add its own ending.
        String record = "web_item { name { value: '<b>Tom & Jerry</b>' } url: 'http://x' section: 's'";
        // With needs_escaping set, markup characters in the label are stored as entities.
        assertEquals("&lt;b&gt;Tom &amp; Jerry&lt;/b&gt;",
                only(record + " needs_escaping: true }").getElement().elementText("label"));
        WebItemModuleDescriptor plain = only(record + " }");
        assertEquals("<b>Tom & Jerry</b>", plain.getElement().elementText("label"));
        // Without the flag, both the label and the i18n-name-key keep the name exactly as given.
        assertEquals("<b>Tom & Jerry</b>", plain.getElement().attributeValue("i18n-name-key"));
    }

    @Test
    void absentOptionalFieldsWriteNothingAndReadAsDefaults() throws Exception
    {
        WebItemModuleDescriptor item = only("web_item { name { value: 'N' } url: 'page' }");

        // When section and weight are absent, they are still written, as an empty section and a
        // weight of 0. The other optional elements are left out completely.
        assertEquals("<web-item key=\"my-addon__web-item-1\" section=\"\" weight=\"0\" i18n-name-key=\"N\" system=\"true\">"
                + "<label>N</label><link linkId=\"my-addon__web-item-1\">page</link></web-item>", xml(item.getElement()));
        // no stored context reads as PAGE: the link leads to the host's page for the module
        assertEquals("/host/servlet/connect/my-addon/my-addon__web-item-1", item.getLink().getRenderedUrl(Map.of()));
    }
}
