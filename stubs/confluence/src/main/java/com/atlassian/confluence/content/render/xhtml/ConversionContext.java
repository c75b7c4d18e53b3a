// Plain stand-in for the wiki host's conversion context handed to a macro (not served by Maven Central).
package com.atlassian.confluence.content.render.xhtml;

import com.atlassian.confluence.core.ContentEntityObject;

/** What the host tells a macro about the content being rendered. */
public interface ConversionContext {

    /** The page the macro sits on, or null when it renders outside a page. */
    ContentEntityObject getEntity();
}
