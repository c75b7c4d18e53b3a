/*
 * Creates iframe builders that collect settings step by step and produce a ConnectIFrame. Each
 * builder() call returns a new Builder, so settings never carry over from one iframe to the next.
 * One class implements every step interface and each step returns this, so the step order is
 * enforced only through the interface types callers hold, not at run time.
 */
package com.atlassian.plugin.connect.plugin.web.iframe;

import com.atlassian.plugin.connect.api.web.iframe.ConnectIFrame;
import com.atlassian.plugin.connect.api.web.iframe.ConnectIFrameBuilder;
import com.atlassian.plugin.connect.api.web.iframe.ConnectIFrameBuilderFactory;
import com.atlassian.plugin.connect.modules.beans.nested.ConditionalBean;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Hands out builders whose unset settings keep these defaults: full width and height, no title,
 * decorator or condition, a signed URL, and every other flag off.
 */
public class ConnectIFrameBuilderFactoryImpl implements ConnectIFrameBuilderFactory
{
    @Override
    public ConnectIFrameBuilder builder()
    {
        return new Builder();
    }

    /**
     * All state lives in these fields until build, which reads them as they are; a field never
     * set, such as a skipped addon, module, template or URL template, stays null in the record.
     */
    private static final class Builder implements ConnectIFrameBuilder, ConnectIFrameBuilder.AddonUriBuilder,
            ConnectIFrameBuilder.ModuleUriBuilder, ConnectIFrameBuilder.TemplatedBuilder, ConnectIFrameBuilder.InitializedBuilder
    {
        private String addonKey;
        private String moduleKey;
        private ConnectIFrame.Template template;
        private String urlTemplate;
        private String title;
        /**
         * Width and height start as 100% and change only together, through dimensions.
         */
        private String width = "100%";
        private String height = "100%";
        private String decorator;
        private boolean ensureUniqueNamespace;
        private boolean dialog;
        private boolean simpleDialog;
        private boolean resizeToParent;
        /**
         * sign is the one flag that starts true; every other boolean field starts false.
         */
        private boolean sign = true;
        private boolean redirect;
        private ConditionalBean condition;
        /**
         * Final and owned by the builder: additionalRenderContext adds entries to it, and build
         * copies it.
         */
        private final Map<String, String> additionalRenderContext = new LinkedHashMap<>();

        @Override
        public AddonUriBuilder addon(String addonKey)
        {
            this.addonKey = addonKey;
            return this;
        }

        @Override
        public ModuleUriBuilder module(String moduleKey)
        {
            this.moduleKey = moduleKey;
            return this;
        }

        @Override
        public TemplatedBuilder genericBodyTemplate()
        {
            return genericBodyTemplate(false);
        }

        @Override
        public TemplatedBuilder genericBodyTemplate(boolean inline)
        {
            // Both generic variants share this step: inline true picks GENERIC_INLINE, false picks
            // GENERIC_BODY, which is what the no-argument form asks for.
            return template(inline ? ConnectIFrame.Template.GENERIC_INLINE : ConnectIFrame.Template.GENERIC_BODY);
        }

        @Override
        public TemplatedBuilder dialogTemplate()
        {
            return template(ConnectIFrame.Template.DIALOG);
        }

        @Override
        public TemplatedBuilder pageTemplate()
        {
            return template(ConnectIFrame.Template.PAGE);
        }

        private TemplatedBuilder template(ConnectIFrame.Template template)
        {
            this.template = template;
            return this;
        }

        @Override
        public InitializedBuilder urlTemplate(String urlTemplate)
        {
            this.urlTemplate = urlTemplate;
            return this;
        }

        @Override
        public InitializedBuilder title(String title)
        {
            this.title = title;
            return this;
        }

        @Override
        public InitializedBuilder dimensions(String width, String height)
        {
            this.width = width;
            this.height = height;
            return this;
        }

        @Override
        public InitializedBuilder decorator(String decorator)
        {
            this.decorator = decorator;
            return this;
        }

        @Override
        public InitializedBuilder ensureUniqueNamespace(boolean ensureUniqueNamespace)
        {
            this.ensureUniqueNamespace = ensureUniqueNamespace;
            return this;
        }

        @Override
        public InitializedBuilder dialog(boolean dialog)
        {
            this.dialog = dialog;
            return this;
        }

        @Override
        public InitializedBuilder simpleDialog(boolean simpleDialog)
        {
            this.simpleDialog = simpleDialog;
            return this;
        }

        @Override
        public InitializedBuilder resizeToParent(boolean resizeToParent)
        {
            this.resizeToParent = resizeToParent;
            return this;
        }

        @Override
        public InitializedBuilder sign(boolean sign)
        {
            this.sign = sign;
            return this;
        }

        @Override
        public InitializedBuilder redirect(boolean redirect)
        {
            this.redirect = redirect;
            return this;
        }

        @Override
        public InitializedBuilder condition(ConditionalBean condition)
        {
            this.condition = condition;
            return this;
        }

        @Override
        public InitializedBuilder additionalRenderContext(String key, String value)
        {
            // A repeated key replaces the earlier value but keeps the position where it was first
            // added.
            additionalRenderContext.put(key, value);
            return this;
        }

        @Override
        public ConnectIFrame build()
        {
            // The render context is copied before being made unmodifiable, so entries added after
            // build do not reach the built iframe, and build may be called again to get another
            // iframe with the settings so far.
            return new ConnectIFrame(addonKey, moduleKey, template, urlTemplate, title, width, height, decorator,
                    ensureUniqueNamespace, dialog, simpleDialog, resizeToParent, sign, redirect, condition,
                    Collections.unmodifiableMap(new LinkedHashMap<>(additionalRenderContext)));
        }
    }
}
