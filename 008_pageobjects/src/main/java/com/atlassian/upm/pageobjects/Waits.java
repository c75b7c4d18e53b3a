/*
 * Timeouts and polling conditions for the plugin manager's page objects. Each condition built here
 * uses the AJAX action timeout and evaluates its supplier anew on every poll, so it reads the
 * current page. elementIsPresentAndVisible is the one plain check; WebElements.isDialogVisible
 * uses it, and dialogVisible polls that.
 */
package com.atlassian.upm.pageobjects;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementFinder;
import com.atlassian.pageobjects.elements.query.Conditions;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.TimedCondition;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;

import java.util.concurrent.TimeUnit;

import org.openqa.selenium.By;

/**
 * Timeouts of the plugin manager's slower actions, and conditions on its elements.
 */
public final class Waits
{
    public static final Poller.WaitTimeout PLUGIN_INSTALL_TIMEOUT = Poller.by(60, TimeUnit.SECONDS);
    public static final Poller.WaitTimeout SELF_UPDATE_TIMEOUT = Poller.by(120, TimeUnit.SECONDS);
    public static final Poller.WaitTimeout MARKETPLACE_PAGE_LOAD_TIMEOUT = Poller.by(30, TimeUnit.SECONDS);
    public static final Poller.WaitTimeout LICENSE_POSTBACK_TIMEOUT = Poller.by(30, TimeUnit.SECONDS);
    public static final Poller.WaitTimeout COMPATIBILITY_CHECK_LOAD_TIMEOUT = Poller.by(30, TimeUnit.SECONDS);
    public static final Poller.WaitTimeout UPDATE_ALL_TIMEOUT = Poller.by(120, TimeUnit.SECONDS);
    public static final Poller.WaitTimeout PLUGIN_ENABLE_TIMEOUT = Poller.by(30, TimeUnit.SECONDS);
    public static final Poller.WaitTimeout PLUGIN_DETAILS_TIMEOUT = Poller.by(10, TimeUnit.SECONDS);

    /**
     * The default for every condition built here, in milliseconds.
     */
    private static final long TIMEOUT = TimeoutType.AJAX_ACTION.millis();

    private Waits()
    {
    }

    /**
     * Checked once, without waiting.
     */
    public static boolean elementIsPresentAndVisible(PageElement element)
    {
        // Presence is checked first, so visibility is only asked of an element that exists.
        return element.isPresent() && element.isVisible();
    }

    public static TimedCondition dialogVisible(final PageElement dialog)
    {
        return Conditions.forSupplier(TIMEOUT, () -> WebElements.isDialogVisible(dialog), dialog + " is a visible dialog");
    }

    public static TimedCondition visible(PageElement element)
    {
        return element.timed().isVisible();
    }

    public static TimedCondition hasText(final PageElement element, final String text)
    {
        // Substring match anywhere in the text; an absent element yields false rather than an
        // error.
        return Conditions.forSupplier(TIMEOUT, () -> element.isPresent() && element.getText().contains(text),
                element + " has text " + text);
    }

    /**
     * The tab panel is the one shown and has finished loading (class "loaded").
     */
    public static TimedCondition selectedAndLoaded(final PageElement panel)
    {
        // The visible check and the loaded class must both hold at the same poll.
        return Conditions.forSupplier(TIMEOUT, () -> elementIsPresentAndVisible(panel) && panel.hasClass("loaded"),
                panel + " is shown and loaded");
    }

    /**
     * Every element has finished loading (class "loaded").
     */
    public static TimedCondition loaded(final Iterable<PageElement> elements)
    {
        // An empty iterable counts as loaded; a single absent or not-yet-loaded element makes the
        // whole condition false.
        return Conditions.forSupplier(TIMEOUT, () -> {
            for (PageElement element : elements)
            {
                if (!element.isPresent() || !element.hasClass("loaded"))
                {
                    return false;
                }
            }
            return true;
        }, elements + " are loaded");
    }

    public static TimedCondition anyAreVisible(final PageElementFinder finder, final By locator)
    {
        // Finds the elements anew on each poll, so elements added after the condition was built
        // count; with no match the result is false.
        return Conditions.forSupplier(TIMEOUT, () -> {
            for (PageElement element : finder.findAll(locator))
            {
                if (element.isVisible())
                {
                    return true;
                }
            }
            return false;
        }, "any of " + locator + " is visible");
    }
}
