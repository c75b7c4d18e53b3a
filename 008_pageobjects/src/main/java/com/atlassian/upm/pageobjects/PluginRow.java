package com.atlassian.upm.pageobjects;

import com.atlassian.pageobjects.elements.PageElement;

/**
 * A plugin entry, or its row, in a plugin list.
 */
public class PluginRow
{
    final PageElement element;

    public PluginRow(PageElement element)
    {
        this.element = element;
    }

    public String getPluginName()
    {
        return element.find(WebElements.PLUGIN_NAME).getText();
    }
}
