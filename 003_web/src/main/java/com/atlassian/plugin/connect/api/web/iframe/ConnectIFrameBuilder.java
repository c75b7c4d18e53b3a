package com.atlassian.plugin.connect.api.web.iframe;

import com.atlassian.plugin.connect.modules.beans.nested.ConditionalBean;

/**
 * Builds a {@link ConnectIFrame} in steps: add-on, module, template, URL template, then the
 * optional settings. Each setter changes the builder and returns it.
 */
public interface ConnectIFrameBuilder
{
    AddonUriBuilder addon(String addonKey);

    interface AddonUriBuilder
    {
        ModuleUriBuilder module(String moduleKey);
    }

    interface ModuleUriBuilder
    {
        TemplatedBuilder genericBodyTemplate();

        /** The generic body template, or with {@code inline} the generic inline one. */
        TemplatedBuilder genericBodyTemplate(boolean inline);

        TemplatedBuilder dialogTemplate();

        TemplatedBuilder pageTemplate();
    }

    interface TemplatedBuilder
    {
        InitializedBuilder urlTemplate(String urlTemplate);
    }

    interface InitializedBuilder
    {
        InitializedBuilder title(String title);

        InitializedBuilder dimensions(String width, String height);

        InitializedBuilder decorator(String decorator);

        InitializedBuilder ensureUniqueNamespace(boolean ensureUniqueNamespace);

        InitializedBuilder dialog(boolean dialog);

        InitializedBuilder simpleDialog(boolean simpleDialog);

        InitializedBuilder resizeToParent(boolean resizeToParent);

        InitializedBuilder sign(boolean sign);

        InitializedBuilder redirect(boolean redirect);

        InitializedBuilder condition(ConditionalBean condition);

        InitializedBuilder additionalRenderContext(String key, String value);

        ConnectIFrame build();
    }
}
