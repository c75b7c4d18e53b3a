// Replacement for the page-object framework's select element (library not served by Maven Central).
package com.atlassian.pageobjects.elements;

import com.atlassian.pageobjects.elements.timeout.TimeoutType;

import org.openqa.selenium.support.ui.Select;

public class WebDriverSelectElement extends WebDriverElement implements SelectElement
{
    public WebDriverSelectElement(WebDriverLocatable locatable, TimeoutType timeoutType)
    {
        super(locatable, timeoutType);
    }

    public SelectElement select(Options.Option option)
    {
        with(e -> {
            new Select(e).selectByValue(option.value);
            return null;
        });
        return this;
    }
}
