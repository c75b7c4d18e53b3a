/*
 * Checks links built straight from the shared link factory, with no descriptor. Rendering uses a
 * context holding permitted, unpermitted and non-text values, so the tests show both the filtering
 * and the choice between an absolute URL and the module page URL.
 */
package com.atlassian.plugin.connect.plugin.web;

import static com.atlassian.plugin.connect.plugin.web.Host.LINKS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import com.atlassian.plugin.connect.modules.beans.AddonUrlContext;
import com.atlassian.plugin.web.model.WebLink;

import java.util.Map;

import org.junit.jupiter.api.Test;

class WebLinkTest
{
    // the host permits "issue" and "space"; "secret" and non-text values stay out
    private static final Map<String, Object> CONTEXT = Map.of("issue", "A 1", "secret", "s", "user", new Object());

    @Test
    void createLinkFillsAbsoluteUrlFromPermittedContext()
    {
        // An absolute URL is rendered as itself with its placeholders filled, whatever the URL
        // context.
        WebLink link = LINKS.createLink(null, "https://addon.test/x?i={issue}&s={secret}", "a", "m", true, AddonUrlContext.ADDON, false);

        // issue passes the filter and is encoded as A+1. secret is filtered out, so its
        // placeholder becomes empty.
        assertEquals("https://addon.test/x?i=A+1&s=", link.getRenderedUrl(CONTEXT));
        // Each call to createLink returns a new link object.
        assertNotSame(link, LINKS.createLink(null, "https://addon.test/x", "a", "m", true, AddonUrlContext.ADDON, false));
    }

    @Test
    void relativeAddonUrlLeadsToHostPageOfModule()
    {
        // A relative URL in the ADDON context goes to the module page. Only issue survives the
        // filter, and the dialog flag adds dialog=1 last.
        assertEquals("/host/servlet/connect/a/m?issue=A+1&dialog=1",
                LINKS.createLink(null, "/x", "a", "m", false, AddonUrlContext.ADDON, true).getRenderedUrl(CONTEXT));
    }
}
