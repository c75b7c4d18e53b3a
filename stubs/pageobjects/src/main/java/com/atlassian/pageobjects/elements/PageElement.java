// Replacement for the page-object framework's PageElement (library not served by Maven Central).
package com.atlassian.pageobjects.elements;

import java.util.List;

import org.openqa.selenium.By;

/**
 * A lazy element: it is looked up anew on every call, so it may be made before the page holds it.
 * Reads and actions on an element the page does not hold throw NoSuchElementException.
 */
public interface PageElement
{
    boolean isPresent();

    boolean isVisible();

    String getText();

    String getValue();

    /** The attribute's value, or "" when the element has no such attribute. */
    String getAttribute(String name);

    boolean hasClass(String className);

    PageElement click();

    PageElement clear();

    PageElement type(CharSequence... text);

    /** The first match inside this element, looked up lazily. */
    PageElement find(By locator);

    /** The matches inside this element now (none when this element is absent). */
    List<PageElement> findAll(By locator);

    TimedElement timed();
}
