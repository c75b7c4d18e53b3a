// Replacement for the page-object framework's WebDriverElement (library not served by Maven Central).
package com.atlassian.pageobjects.elements;

import com.atlassian.pageobjects.elements.query.Conditions;
import com.atlassian.pageobjects.elements.query.TimedCondition;
import com.atlassian.pageobjects.elements.query.TimedQuery;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import javax.inject.Inject;

import org.openqa.selenium.By;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.StaleElementReferenceException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

/** A lazy element over WebDriver; the binder injects the driver into elements it makes. */
public class WebDriverElement implements PageElement, WebDriverLocatable
{
    @Inject
    private WebDriver driver;

    private final WebDriverLocatable locatable;
    private final TimeoutType timeoutType;

    public WebDriverElement(By locator)
    {
        this(locator, TimeoutType.DEFAULT);
    }

    public WebDriverElement(By locator, TimeoutType timeoutType)
    {
        this(WebDriverLocatable.of(null, locator), timeoutType);
    }

    public WebDriverElement(WebDriverLocatable locatable, TimeoutType timeoutType)
    {
        this.locatable = locatable;
        this.timeoutType = timeoutType;
    }

    WebDriverElement(WebDriver driver, WebDriverLocatable locatable, TimeoutType timeoutType)
    {
        this(locatable, timeoutType);
        this.driver = driver;
    }

    public WebElement locate(WebDriver driver)
    {
        return locatable.locate(driver);
    }

    /** Runs the action on the element, looking it up once more if the page replaced it meanwhile. */
    protected <T> T with(Function<WebElement, T> action)
    {
        for (int attempt = 0; ; attempt++)
        {
            WebElement element = locatable.locate(driver);
            if (element == null)
            {
                throw new NoSuchElementException("No element " + locatable);
            }
            try
            {
                return action.apply(element);
            }
            catch (StaleElementReferenceException e)
            {
                if (attempt > 0)
                {
                    throw e;
                }
            }
        }
    }

    public boolean isPresent()
    {
        return locatable.locate(driver) != null;
    }

    public boolean isVisible()
    {
        try
        {
            return with(WebElement::isDisplayed);
        }
        catch (NoSuchElementException | StaleElementReferenceException e)
        {
            return false;
        }
    }

    public String getText()
    {
        return with(WebElement::getText);
    }

    public String getValue()
    {
        return getAttribute("value");
    }

    @SuppressWarnings("deprecation")
    public String getAttribute(String name)
    {
        String value = with(e -> e.getAttribute(name));
        return value == null ? "" : value;
    }

    public boolean hasClass(String className)
    {
        return Arrays.asList(getAttribute("class").split("\\s+")).contains(className);
    }

    public PageElement click()
    {
        with(e -> {
            e.click();
            return null;
        });
        return this;
    }

    public PageElement clear()
    {
        with(e -> {
            e.clear();
            return null;
        });
        return this;
    }

    public PageElement type(CharSequence... text)
    {
        with(e -> {
            e.sendKeys(text);
            return null;
        });
        return this;
    }

    public PageElement find(By locator)
    {
        return new WebDriverElement(driver, WebDriverLocatable.of(this, locator), timeoutType);
    }

    public List<PageElement> findAll(By locator)
    {
        List<PageElement> all = new ArrayList<>();
        if (isPresent())
        {
            for (WebElement e : with(parent -> parent.findElements(locator)))
            {
                all.add(new WebDriverElement(driver, WebDriverLocatable.of(e), timeoutType));
            }
        }
        return all;
    }

    /**
     * The timed view here offers only presence, visibility and attribute queries. The library's
     * TimedElement also offers others, such as text and class queries.
     */
    public TimedElement timed()
    {
        final long timeout = timeoutType.millis();
        return new TimedElement()
        {
            public TimedCondition isPresent()
            {
                return Conditions.forSupplier(timeout, WebDriverElement.this::isPresent, locatable + " is present");
            }

            public TimedCondition isVisible()
            {
                return Conditions.forSupplier(timeout, WebDriverElement.this::isVisible, locatable + " is visible");
            }

            public TimedQuery<String> getAttribute(final String name)
            {
                return new TimedQuery<String>()
                {
                    public String now()
                    {
                        try
                        {
                            return WebDriverElement.this.getAttribute(name);
                        }
                        catch (NoSuchElementException e)
                        {
                            return null;
                        }
                    }

                    public long defaultTimeout()
                    {
                        return timeout;
                    }

                    public String toString()
                    {
                        return locatable + " attribute " + name;
                    }
                };
            }
        };
    }

    public String toString()
    {
        return locatable.toString();
    }
}
