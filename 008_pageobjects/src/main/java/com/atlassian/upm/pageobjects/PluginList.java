/*
 * Locates a plugin list table by a selector the caller passes in and reads plugin names from its
 * rows. The container is only looked up in waitUntilListIsVisible, which the binder runs as a
 * @WaitUntil step, so getPluginNameAtRow depends on that step having run first.
 */
package com.atlassian.upm.pageobjects;

import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementFinder;
import com.atlassian.pageobjects.elements.query.Poller;

import java.util.List;

import javax.inject.Inject;

import org.hamcrest.Matchers;
import org.openqa.selenium.By;

/**
 * Abstraction of a UI plugin list table.
 */
public class PluginList
{
    private PageElement pluginListContainer;
    @Inject
    private PageElementFinder pageElementFinder;
    private final By selector;

    public PluginList(By pluginListSelector)
    {
        this.selector = pluginListSelector;
    }

    @WaitUntil
    public void waitUntilListIsVisible()
    {
        pluginListContainer = pageElementFinder.find(selector);

        // When the container is absent, no visibility wait takes place and binding goes on without
        // failing.
        if (pluginListContainer.isPresent())
        {
            Poller.waitUntil(pluginListContainer.timed().isVisible(), Matchers.is(true), Waits.MARKETPLACE_PAGE_LOAD_TIMEOUT);
        }
    }

    public String getPluginNameAtRow(int pluginRowNumber)
    {
        String name = "";
        List<PageElement> pluginList = pluginListContainer.findAll(By.className("upm-plugin-row"));

        // Row numbers are zero-based, and an index at or beyond the row count returns the empty
        // string instead of throwing; for example, index 3 with three rows gives "".
        if (pluginList.size() > pluginRowNumber)
        {
            PluginRow pluginRow = new PluginRow(pluginList.get(pluginRowNumber));
            name = pluginRow.getPluginName();
        }

        return name;
    }
}
