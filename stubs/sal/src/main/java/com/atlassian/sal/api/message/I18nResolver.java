// Replacement for the plug-in host's i18n resolver (not served by Maven Central): reads a properties bundle.
package com.atlassian.sal.api.message;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** Translates message keys with the plug-in's i18n bundle; an unknown key comes back as itself. */
public class I18nResolver {

    private final ResourceBundle bundle;

    /** @param bundleName base name of the bundle on the classpath, e.g. "countdown" for countdown.properties */
    public I18nResolver(String bundleName) {
        this.bundle = ResourceBundle.getBundle(bundleName);
    }

    public String getText(String key) {
        try {
            return bundle.getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    /** The message with {0}, {1}, ... replaced by the arguments (MessageFormat rules). */
    public String getText(String key, Serializable... arguments) {
        return MessageFormat.format(getText(key), (Object[]) arguments);
    }
}
