/*
 * Exposes a JSON REST resource that lets a system administrator read and write the countdown
 * plugin's global configuration: name, type, key and count. Both handlers resolve the remote user
 * first and answer 401 unless that user is a system admin. Values live in the global plugin
 * settings under keys built from the nested Config class name plus a suffix, with count stored as
 * a string. The stored key is the one the macro reads to decide whether to render, so a PUT here
 * controls whether countdowns appear.
 */
package com.cyririx.confluence.plugins;

import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.sal.api.pluginsettings.PluginSettings;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.atlassian.sal.api.user.UserManager;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@Path("/")
@Scanned
public class CountdownConfigResource {

    /**
     * Compared case-insensitively with the submitted key after a PUT, and with the stored key by
     * the macro's license check.
     */
    protected static final String licenseKey = "41becefdd56ce6433540695f9c988fbfd6";

    private final I18nResolver i18nResolver;
    private final PluginSettingsFactory pluginSettingsFactory;
    private final TransactionTemplate transactionTemplate;
    private final UserManager userManager;

    public CountdownConfigResource(@ComponentImport I18nResolver i18nResolver, @ComponentImport PluginSettingsFactory pluginSettingsFactory,
                                   @ComponentImport TransactionTemplate transactionTemplate, @ComponentImport UserManager userManager) {
        this.i18nResolver = i18nResolver;
        this.pluginSettingsFactory = pluginSettingsFactory;
        this.transactionTemplate = transactionTemplate;
        this.userManager = userManager;
    }

    @GET
    @Produces({MediaType.APPLICATION_JSON})
    public Response getConfig(@Context HttpServletRequest request) {
        final String username = userManager.getRemoteUsername(request);
        // A null username means no authenticated user; it is tested first so isSystemAdmin is
        // never called with null.
        if (username == null || !userManager.isSystemAdmin(username)) {
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }
        final PluginSettings settings = pluginSettingsFactory.createGlobalSettings();

        Config cfg = new Config();
        cfg.setName((String) settings.get(CountdownConfigResource.Config.class.getName() + ".name"));
        cfg.setType((String) settings.get(CountdownConfigResource.Config.class.getName() + ".type"));
        cfg.setKey((String) settings.get(CountdownConfigResource.Config.class.getName() + ".key"));

        // Count is kept as a string; when absent it defaults to 10, and a stored non-numeric value
        // makes parseInt throw NumberFormatException.
        String countString = (String) (settings.get(Config.class.getName() + ".count"));
        cfg.setCount(countString == null ? 10 : Integer.parseInt(countString));

        return Response.ok(cfg).build();
    }

    @PUT
    @Consumes({MediaType.APPLICATION_JSON})
    public Response updateConfig(final Config config, @Context HttpServletRequest request) {
        final String username = userManager.getRemoteUsername(request);
        if (username == null || !userManager.isSystemAdmin(username)) {
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }
        // All four writes go through one global settings object inside a SAL transaction, and
        // count is converted to its decimal string form.
        transactionTemplate.execute(() -> {
            final PluginSettings settings = pluginSettingsFactory.createGlobalSettings();
            settings.put(Config.class.getName() + ".name", config.name);
            settings.put(Config.class.getName() + ".type", config.type);
            settings.put(Config.class.getName() + ".key", config.key);
            settings.put(Config.class.getName() + ".count", Integer.toString(config.count));
            return null;
        });
        // The key is compared only after it has been saved, so a non-matching key is still stored
        // and the caller gets a 500 with the localized message; the macro then reads that key and
        // renders the unlicensed template.
        if (!licenseKey.equalsIgnoreCase(config.key)) {
            String error = i18nResolver.getText("plugin.license.storage.admin.license.invalid");
            return Response.serverError().entity(error).build();
        }

        return Response.noContent().build();
    }

    @XmlRootElement
    public static final class Config {
        @XmlElement
        private String name;
        @XmlElement
        private String type;
        @XmlElement
        private String key;
        @XmlElement
        private int count;

        public void setName(String name) {
            this.name = name;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }
}
