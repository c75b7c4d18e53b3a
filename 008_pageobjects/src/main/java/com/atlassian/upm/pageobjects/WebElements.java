/*
 * Locators for plugin entries, their action buttons and dialog parts. Plugin entries are
 * div.upm-plugin elements keyed by their data-key attribute. pluginSelector builds that keyed
 * selector and is shared with UPMPage, which prefixes it with a tab's sections.
 */
package com.atlassian.upm.pageobjects;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.upm.test.TestPlugins;

import org.openqa.selenium.By;

/**
 * Locators of the plugin manager's plugin entries, action buttons and dialogs.
 */
public final class WebElements
{
    /**
     * Matches any plugin entry; the form for one plugin comes from pluginSelector.
     */
    public static final By PLUGIN = By.cssSelector("div.upm-plugin");
    public static final By PLUGIN_ROW = By.className("upm-plugin-row");
    public static final By PLUGIN_NAME = By.className("upm-plugin-name");
    public static final By UPM_DETAILS = By.className("upm-details");

    private WebElements()
    {
    }

    /**
     * The button of the action inside the plugin entry, e.g. REQUEST_UPDATE is
     * button[data-action="request-update"]; lazy, so it may be absent.
     */
    public static PageElement getActionButton(PageElement plugin, PluginAction action)
    {
        return plugin.find(By.cssSelector("button[data-action=\"" + action.name().toLowerCase().replace('_', '-') + "\"]"));
    }

    public static PageElement getConfirmButton(PageElement dialog)
    {
        return dialog.find(By.className("confirm"));
    }

    public static PageElement getCancelButton(PageElement dialog)
    {
        return dialog.find(By.className("cancel"));
    }

    public static PageElement getDialogBody(PageElement dialog)
    {
        return dialog.find(By.className("dialog-body"));
    }

    public static boolean isDialogVisible(PageElement dialog)
    {
        // Checked once; callers that need to wait poll it through Waits.dialogVisible.
        return Waits.elementIsPresentAndVisible(dialog);
    }

    public static PageElement findPluginElement(TestPlugins plugin, PageElement container)
    {
        return findPluginElement(plugin.getKey(), container);
    }

    public static PageElement findPluginElement(String pluginKey, PageElement container)
    {
        // Searches only inside the container element.
        return container.find(By.cssSelector(pluginSelector(pluginKey)));
    }

    static String pluginSelector(String pluginKey)
    {
        // The key is placed inside the quoted attribute value as it is, without escaping.
        return "div.upm-plugin[data-key=\"" + pluginKey + "\"]";
    }
}
