package com.atlassian.plugin.connect.api.web.iframe;

import com.atlassian.plugin.connect.modules.beans.nested.ConditionalBean;

import java.util.Map;

/**
 * The settings of an add-on module shown in an iframe, as an iframe builder built them.
 */
public record ConnectIFrame(String addonKey, String moduleKey, Template template, String urlTemplate, String title,
        String width, String height, String decorator, boolean ensureUniqueNamespace, boolean dialog,
        boolean simpleDialog, boolean resizeToParent, boolean sign, boolean redirect, ConditionalBean condition,
        Map<String, String> additionalRenderContext)
{
    /** The host template the iframe is rendered into. */
    public enum Template
    {
        PAGE, DIALOG, GENERIC_BODY, GENERIC_INLINE
    }
}
