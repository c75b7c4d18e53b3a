// Replacement for the page-object framework's GlobalElementFinder (library not served by Maven Central).
package com.atlassian.pageobjects.elements;

import com.atlassian.pageobjects.elements.timeout.TimeoutType;

import java.util.ArrayList;
import java.util.List;

import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

public class GlobalElementFinder implements PageElementFinder
{
    private final WebDriver driver;

    public GlobalElementFinder(WebDriver driver)
    {
        this.driver = driver;
    }

    public PageElement find(By locator)
    {
        return new WebDriverElement(driver, WebDriverLocatable.of(null, locator), TimeoutType.DEFAULT);
    }

    public List<PageElement> findAll(By locator)
    {
        List<PageElement> all = new ArrayList<>();
        for (WebElement e : driver.findElements(locator))
        {
            all.add(new WebDriverElement(driver, WebDriverLocatable.of(e), TimeoutType.DEFAULT));
        }
        return all;
    }
}
