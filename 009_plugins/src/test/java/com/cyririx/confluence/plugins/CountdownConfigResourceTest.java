/*
 * Tests the REST resource that reads and stores the countdown settings, calling it directly with
 * mocked requests whose remote user decides access. The resource and the test share one
 * PluginSettingsFactory, and the assertions rely on the global settings it creates being the ones
 * the resource reads and writes. Keys in those settings are the Config class name plus a field
 * suffix. Entities are compared as JSON strings.
 */
package com.cyririx.confluence.plugins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.sal.api.pluginsettings.PluginSettings;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.atlassian.sal.api.user.UserManager;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.module.jaxb.JaxbAnnotationModule;

import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;

import org.junit.jupiter.api.Test;

class CountdownConfigResourceTest {

    /**
     * Every stored key starts with this prefix, as in PREFIX + ".name".
     */
    private static final String PREFIX = CountdownConfigResource.Config.class.getName();

    // The host writes the entity as JSON through its JAXB annotations.
    private final ObjectMapper json = new ObjectMapper().registerModule(new JaxbAnnotationModule());
    private final PluginSettingsFactory settingsFactory = new PluginSettingsFactory();
    private final PluginSettings settings = settingsFactory.createGlobalSettings();
    /**
     * Only "admin" is in the user manager's set, so only that user passes the checks below.
     */
    private final CountdownConfigResource resource = new CountdownConfigResource(new I18nResolver("countdown"),
            settingsFactory, new TransactionTemplate(), new UserManager(Set.of("admin")));

    /**
     * Builds a request mock whose getRemoteUser returns the given user, null standing for an
     * anonymous request.
     */
    private static HttpServletRequest as(String user) {
        HttpServletRequest request = mock(HttpServletRequest.class);
        when(request.getRemoteUser()).thenReturn(user);
        return request;
    }

    /**
     * Parses a JSON body into the Config entity before it is passed to updateConfig.
     */
    private CountdownConfigResource.Config config(String body) throws Exception {
        return json.readValue(body, CountdownConfigResource.Config.class);
    }

    @Test
    void anonymousAndNonAdminGet401AndStoreNothing() throws Exception {
        // null is an anonymous request and alice a signed-in user outside the admin set; both must
        // get 401 on reads and writes.
        for (String user : new String[]{null, "alice"}) {
            assertEquals(401, resource.getConfig(as(user)).getStatus());
            assertEquals(401, resource.updateConfig(config("{\"name\":\"x\",\"key\":\"k\"}"), as(user)).getStatus());
        }
        // The rejected updates must leave no name stored.
        assertEquals(null, settings.get(PREFIX + ".name"));
    }

    @Test
    void getGivesCountTenWhenNeverSavedAndTheStoredValuesOtherwise() throws Exception {
        Response empty = resource.getConfig(as("admin"));
        assertEquals(200, empty.getStatus());
        // With nothing stored the three strings are null and count falls back to 10.
        assertEquals("{\"name\":null,\"type\":null,\"key\":null,\"count\":10}", json.writeValueAsString(empty.getEntity()));

        settings.put(PREFIX + ".name", "Ann");
        settings.put(PREFIX + ".type", "commercial");
        settings.put(PREFIX + ".key", "abc");
        // The count is stored as the string "25" and comes back as the number 25 in the JSON.
        settings.put(PREFIX + ".count", "25");
        assertEquals("{\"name\":\"Ann\",\"type\":\"commercial\",\"key\":\"abc\",\"count\":25}",
                json.writeValueAsString(resource.getConfig(as("admin")).getEntity()));
    }

    @Test
    void putWithAWrongKeyStoresAllFourValuesAndAnswers500WithTheMessage() throws Exception {
        // A wrong key still saves all four values; the 500 only reports the failed license check,
        // and reading the config back shows what was saved.
        Response response = resource.updateConfig(config("{\"name\":\"Ann\",\"type\":\"eval\",\"key\":\"wrong\",\"count\":3}"), as("admin"));

        assertEquals(500, response.getStatus());
        assertEquals("The licence key is not valid. The settings were saved, but the countdown stays unlicensed.", response.getEntity());
        assertEquals("{\"name\":\"Ann\",\"type\":\"eval\",\"key\":\"wrong\",\"count\":3}",
                json.writeValueAsString(resource.getConfig(as("admin")).getEntity()));
    }
}
