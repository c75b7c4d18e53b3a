/*
 * Checks that stored web-section and web-panel messages, written in text form and stored for the
 * add-on through the `Host` helpers, are rebuilt into module descriptors whose XML element matches
 * an expected string exactly. Each test builds one descriptor and compares its element, serialised
 * by `xml`, including attribute order and escaping.
 */
package com.atlassian.plugin.connect.plugin.web;

import static com.atlassian.plugin.connect.plugin.web.Host.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.atlassian.plugin.connect.plugin.lifecycle.storage.WebFragmentMessages.WebPanelCollection;
import com.atlassian.plugin.connect.plugin.lifecycle.storage.WebFragmentMessages.WebSectionCollection;
import com.atlassian.plugin.connect.plugin.web.panel.IFrameWebPanel;
import com.atlassian.plugin.connect.plugin.web.panel.WebPanelConnectModuleDescriptor;
import com.atlassian.plugin.web.descriptors.WebSectionModuleDescriptor;

import java.util.List;

import org.junit.jupiter.api.Test;

class WebSectionAndPanelTest
{
    @Test
    void rebuildsWebSection() throws Exception
    {
        // The message's fields map to attributes and child elements. The descriptor key is the
        // add-on key, a double underscore, and the module kind with a 1-based index.
        List<WebSectionModuleDescriptor> sections = WEB_SECTIONS.createModuleDescriptors(ADDON, stored(WebSectionCollection.newBuilder(),
                "web_section { location: 'menu' weight: 7 name { value: '<Tools>' } tooltip { value: 'T' }"
                        + " condition { condition: 'admin' } }"));

        WebSectionModuleDescriptor section = sections.get(0);
        // The name `<Tools>` appears twice, as the `name` attribute and as label text, escaped
        // both times. The single condition is wrapped in an AND group and gains `addonKey` and
        // `moduleKey` params naming the add-on and this section.
        assertEquals("<web-section key=\"my-addon__web-section-1\" location=\"menu\" weight=\"7\" name=\"&lt;Tools&gt;\">"
                + "<label>&lt;Tools&gt;</label><tooltip>T</tooltip><conditions type=\"AND\"><condition name=\"admin\">"
                + "<param name=\"addonKey\" value=\"my-addon\"/><param name=\"moduleKey\" value=\"my-addon__web-section-1\"/>"
                + "</condition></conditions></web-section>", xml(section.getElement()));
    }

    @Test
    void rebuildsRemoteWebPanel() throws Exception
    {
        WebPanelConnectModuleDescriptor panel = WEB_PANELS.createModuleDescriptors(ADDON, stored(WebPanelCollection.newBuilder(),
                "web_panel { name { value: 'P' } location: 'side' weight: 5 tooltip { value: 'T' } width: '10px'"
                        + " height: '20px' url: '/panel' params { key: 'k' value: 'v' } }")).get(0);

        // A remote panel's module is an iframe panel, and its class name is also written into the
        // element.
        assertInstanceOf(IFrameWebPanel.class, panel.getModule());
        // Unlike a section, the panel label carries the name as a `key` attribute with no text.
        // Each stored param becomes a `param` element.
        assertEquals("<remote-web-panel key=\"my-addon__web-panel-1\" name=\"P\" location=\"side\" weight=\"5\""
                + " class=\"" + IFrameWebPanel.class.getName() + "\" width=\"10px\" height=\"20px\" url=\"/panel\">"
                + "<label key=\"P\"/><tooltip>T</tooltip><param name=\"k\" value=\"v\"/></remote-web-panel>", xml(panel.getElement()));
    }

    @Test
    void webPanelLeavesAbsentWeightAndSizeOut() throws Exception
    {
        WebPanelConnectModuleDescriptor panel = WEB_PANELS.createModuleDescriptors(ADDON, stored(WebPanelCollection.newBuilder(),
                "web_panel { name { value: 'P' } location: 'side' url: '/panel' height: '1px' }")).get(0);

        // With no weight or width stored, neither attribute is written, and with no tooltip there
        // is no tooltip element. Height alone is still kept, in its usual place before `url`.
        assertEquals("<remote-web-panel key=\"my-addon__web-panel-1\" name=\"P\" location=\"side\""
                + " class=\"" + IFrameWebPanel.class.getName() + "\" height=\"1px\" url=\"/panel\"><label key=\"P\"/></remote-web-panel>",
                xml(panel.getElement()));
    }
}
