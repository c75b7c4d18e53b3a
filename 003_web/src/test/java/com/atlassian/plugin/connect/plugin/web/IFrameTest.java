/*
 * Checks that a stored iframe record is rebuilt into a descriptor that carries an equal
 * ConnectIFrame. Each test writes one record in text format, reads it back through IFRAMES and
 * compares the whole iframe value. The tests cover one record with every field set, the mapping of
 * each template, and the defaults used when fields are absent.
 */
package com.atlassian.plugin.connect.plugin.web;

import static com.atlassian.plugin.connect.plugin.web.Host.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.atlassian.plugin.connect.api.web.iframe.ConnectIFrame;
import com.atlassian.plugin.connect.api.web.iframe.ConnectIFrame.Template;
import com.atlassian.plugin.connect.api.web.iframe.ConnectIFrameModuleDescriptor;
import com.atlassian.plugin.connect.modules.beans.nested.CompositeConditionBean;
import com.atlassian.plugin.connect.modules.beans.nested.SingleConditionBean;
import com.atlassian.plugin.connect.plugin.lifecycle.storage.ConnectIframeProtos.ConnectIframeCollection;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.api.Test;

class IFrameTest
{
    /**
     * Fails unless the stored text yields exactly one descriptor, so a record that splits or
     * disappears is caught before the field checks run.
     */
    private static ConnectIFrameModuleDescriptor only(String text) throws Exception
    {
        List<ConnectIFrameModuleDescriptor> descriptors = IFRAMES.createModuleDescriptors(ADDON,
                stored(ConnectIframeCollection.newBuilder(), text));
        assertEquals(1, descriptors.size());
        return descriptors.get(0);
    }

    @Test
    void replaysStoredSettingsOntoBuilder() throws Exception
    {
        // Every stored field is set to a non-default value, so a field that is not carried over
        // shows up as a mismatch.
        ConnectIFrameModuleDescriptor descriptor = only("connect_iframe { module_bean_key: 'bean' template: DIALOG"
                + " url_template: '/d?x={x}' title: 'T' width: '5px' height: '6px' decorator: 'none'"
                + " ensure_unique_namespace: true is_dialog: true is_simple_dialog: true resize_to_parent: true"
                + " sign: false redirect: true condition { conditions { condition: 'c' invert: true } }"
                + " additional_render_context { key: 'k' value: 'v' } }");

        // The element carries only the generated key, with position 1 and the module type
        // connect-iframe.
        assertEquals("<connect-iframe key=\"my-addon__connect-iframe-1\"/>", xml(descriptor.getElement()));
        ConnectIFrame iframe = descriptor.getModule();
        // The single stored condition comes back wrapped in a composite condition. The wrapper's
        // type is AND, and the stored condition is its first child with invert kept.
        CompositeConditionBean condition = (CompositeConditionBean) iframe.condition();
        SingleConditionBean nested = (SingleConditionBean) condition.getConditions().get(0);
        assertEquals(List.of(CompositeConditionBean.Type.AND, "c", true), List.of(condition.getType(), nested.getCondition(), nested.isInvert()));
        // The six booleans follow the stored order ensure_unique_namespace, is_dialog,
        // is_simple_dialog, resize_to_parent, sign and redirect, so true,true,true,true,false,true
        // matches the record.
        assertEquals(new ConnectIFrame("my-addon", "bean", Template.DIALOG, "/d?x={x}", "T", "5px", "6px", "none",
                true, true, true, true, false, true, condition, Map.of("k", "v")), iframe);
    }

    /**
     * JUnit turns the second CSV column into a Template by name. Each stored template must
     * therefore map to the Template constant of the same name.
     */
    @ParameterizedTest
    @CsvSource({"PAGE, PAGE", "GENERIC_BODY, GENERIC_BODY", "GENERIC_INLINE, GENERIC_INLINE", "DIALOG, DIALOG"})
    void eachStoredTemplatePicksItsBuilderTemplate(String stored, Template expected) throws Exception
    {
        assertEquals(expected, only("connect_iframe { template: " + stored + " url_template: '/u' }").getModule().template());
    }

    @Test
    void absentSettingsKeepBuilderDefaults() throws Exception
    {
        // one of width and height alone sets neither; no template reads as PAGE
        ConnectIFrame iframe = only("connect_iframe { module_bean_key: 'b' url_template: '/u' width: '5px' }").getModule();

        // Compared with the full record, the defaults are: no title or decorator, width and height
        // 100%, the sign flag true and the other five flags false, no condition and an empty
        // render context.
        assertEquals(new ConnectIFrame("my-addon", "b", Template.PAGE, "/u", null, "100%", "100%", null,
                false, false, false, false, true, false, null, Map.of()), iframe);
    }
}
