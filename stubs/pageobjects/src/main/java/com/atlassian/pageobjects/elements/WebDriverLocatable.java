// Replacement for the page-object framework's WebDriverLocatable (library not served by Maven Central).
package com.atlassian.pageobjects.elements;

import java.util.List;

import org.openqa.selenium.By;
import org.openqa.selenium.SearchContext;
import org.openqa.selenium.StaleElementReferenceException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

/** Says where an element is; looks it up on each call. */
public interface WebDriverLocatable
{
    /** The element now, or null when the page does not hold it. */
    WebElement locate(WebDriver driver);

    /** The first match of the locator inside the parent (the whole page when the parent is null). */
    static WebDriverLocatable of(final WebDriverLocatable parent, final By locator)
    {
        return new WebDriverLocatable()
        {
            public WebElement locate(WebDriver driver)
            {
                // The parent may be replaced between its lookup and ours: look it up once more.
                for (int attempt = 0; ; attempt++)
                {
                    try
                    {
                        SearchContext context = parent == null ? driver : parent.locate(driver);
                        if (context == null)
                        {
                            return null;
                        }
                        List<WebElement> found = context.findElements(locator);
                        return found.isEmpty() ? null : found.get(0);
                    }
                    catch (StaleElementReferenceException e)
                    {
                        if (attempt > 0)
                        {
                            return null;
                        }
                    }
                }
            }

            public String toString()
            {
                return parent == null ? locator.toString() : parent + " > " + locator;
            }
        };
    }

    /** An element already found: absent once the page has dropped it. */
    static WebDriverLocatable of(final WebElement element)
    {
        return new WebDriverLocatable()
        {
            public WebElement locate(WebDriver driver)
            {
                try
                {
                    element.isEnabled();
                    return element;
                }
                catch (StaleElementReferenceException e)
                {
                    return null;
                }
            }

            public String toString()
            {
                return element.toString();
            }
        };
    }
}
