/*
 * Element wrapper for a custom dropdown that holds a select element and a list of li items keyed
 * by data-value. Every lookup is relative to this element. The current value is read from the
 * inner select. A new value is set by opening the list through the selected-value div, clicking
 * the matching item and waiting for the list to close. SelectOption lets callers pass typed
 * options instead of raw value strings.
 */
package com.atlassian.upm.pageobjects;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.WebDriverElement;
import com.atlassian.pageobjects.elements.WebDriverLocatable;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;

import org.openqa.selenium.By;

/**
 * A select box that is rendered as a custom dropdown list of options.
 */
public class FancySelect extends WebDriverElement
{
    public FancySelect(By locator)
    {
        super(locator);
    }

    public FancySelect(By locator, TimeoutType timeoutType)
    {
        super(locator, timeoutType);
    }

    public FancySelect(WebDriverLocatable locatable, TimeoutType timeoutType)
    {
        super(locatable, timeoutType);
    }

    public String getSelectedValue()
    {
        // The selected value comes from the inner select element, not from the text shown in the
        // dropdown.
        return getSelectElement().getValue();
    }

    public FancySelect setSelectedOption(SelectOption option)
    {
        return setSelectedValue(option.getOptionValue());
    }

    public FancySelect setSelectedValue(String value)
    {
        // only interact with the fancy list if we need to
        if (!value.equals(getSelectedValue()))
        {
            getSelectedItemContainer().click();
            // The item is clicked only after the list is visible, and the wait afterwards for the
            // list to hide leaves the dropdown closed before the method returns.
            Poller.waitUntilTrue(getOptions().timed().isVisible());
            getItemByValue(value).click();
            Poller.waitUntilFalse(getOptions().timed().isVisible());
        }

        return this;
    }

    public boolean isOptionSelected(SelectOption option)
    {
        // Comparison is an exact string match against the select's current value.
        return option.getOptionValue().equals(getSelectedValue());
    }

    public boolean isValueAvailable(String value)
    {
        // Looks for the item only inside the options list, so a matching data-value elsewhere in
        // the element does not count.
        return getItemByValue(value).isPresent();
    }

    public boolean isOptionAvailable(SelectOption option)
    {
        return isValueAvailable(option.getOptionValue());
    }

    private PageElement getSelectElement()
    {
        return find(By.tagName("select"));
    }

    private PageElement getSelectedItemContainer()
    {
        return find(By.cssSelector("div.selected-value"));
    }

    private PageElement getItemByValue(String value)
    {
        // The value goes into an attribute selector in double quotes; for example, "all" gives
        // li[data-value="all"].
        return getOptions().find(By.cssSelector("li[data-value=\"" + value + "\"]"));
    }

    private PageElement getOptions()
    {
        return find(By.cssSelector("ol.options"));
    }

    public static interface SelectOption
    {
        String getOptionValue();
    }
}
