// Replacement for the page-object framework's PageElementFinder (library not served by Maven Central).
package com.atlassian.pageobjects.elements;

import java.util.List;

import org.openqa.selenium.By;

/** Finds elements in the whole page. */
public interface PageElementFinder
{
    PageElement find(By locator);

    List<PageElement> findAll(By locator);
}
