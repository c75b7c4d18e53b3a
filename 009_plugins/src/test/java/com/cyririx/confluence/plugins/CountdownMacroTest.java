/*
 * Tests that the countdown macro renders its unlicensed notice whatever parameters it gets, and
 * that a key which the config resource answers with 500 still leaves the macro unlicensed. The
 * macro, the resource and the test share one settings factory and one resolver, so what the
 * resource stores is what the macro reads on its next render.
 */
package com.cyririx.confluence.plugins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.atlassian.sal.api.user.UserManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;

class CountdownMacroTest {

    private final PluginSettingsFactory settingsFactory = new PluginSettingsFactory();
    private final I18nResolver i18n = new I18nResolver("countdown");
    /**
     * Collects every web resource context the macro asks for through the method reference passed
     * below; the first test expects it to stay empty while only the notice is rendered.
     */
    private final List<String> requiredContexts = new ArrayList<>();
    private final CountdownMacro macro = new CountdownMacro(requiredContexts::add, settingsFactory, i18n);

    private String render(Map<String, String> parameters) {
        // Renders with an empty body and a content object for a fixed page path, so only the
        // parameters change between calls.
        return macro.execute(parameters, "", () -> new ContentEntityObject("/display/TEAM/Launch"));
    }

    @Test
    void rendersTheUnlicensedNoticeBeforeReadingAnyParameter() {
        // Covers a valid date, no parameters at all, and a value that is markup rather than a
        // date; each must still give the notice.
        for (Map<String, String> parameters : List.of(Map.of("countdowndate", "31-12-2099"), Map.<String, String>of(),
                Map.of("countdowndate", "<b>"))) {
            String html = render(parameters);
            assertTrue(html.contains("countdown-unlicensed"), html);
        }
        assertEquals(List.of(), requiredContexts);
    }

    @Test
    void aWrongKeySavedOnTheConfigResourceLeavesTheMacroUnlicensed() {
        HttpServletRequest admin = mock(HttpServletRequest.class);
        when(admin.getRemoteUser()).thenReturn("admin");
        CountdownConfigResource resource = new CountdownConfigResource(i18n, settingsFactory, new TransactionTemplate(),
                new UserManager(Set.of("admin")));
        CountdownConfigResource.Config config = new CountdownConfigResource.Config();
        config.setKey("not-the-key");
        // The update answers 500 for this key, yet the next line asserts the key was still written
        // to the global settings under the Config class name plus ".key".
        assertEquals(500, resource.updateConfig(config, admin).getStatus());

        assertEquals("not-the-key", settingsFactory.createGlobalSettings().get(CountdownConfigResource.Config.class.getName() + ".key"));
        assertTrue(render(Map.of("countdowndate", "31-12-2099")).contains("countdown-unlicensed"));
    }
}
