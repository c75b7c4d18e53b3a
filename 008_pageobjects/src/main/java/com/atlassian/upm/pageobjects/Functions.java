/*
 * Guava functions that map page elements to their text, their id attribute, or a bound page
 * object, for use with collection transforms. text and id return shared stateless instances.
 * bindAsPageElement builds a new function that holds the class to bind and the binder.
 */
package com.atlassian.upm.pageobjects;

import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.elements.PageElement;
import com.google.common.base.Function;

public class Functions
{
    public static Function<PageElement, String> text()
    {
        return text;
    }

    public static Function<PageElement, String> id()
    {
        return id;
    }

    public static <T> Function<PageElement, T> bindAsPageElement(final Class<T> bindClass, final PageBinder binder)
    {
        return new Function<PageElement, T>()
        {
            public T apply(PageElement element) {
                // The element is passed to binder.bind as the extra argument alongside the class
                // to bind.
                return binder.bind(bindClass, element);
            }
        };
    }

    /**
     * These static fields come after the methods in the source but are initialised when the class
     * loads, before any method can return them.
     */
    private static Function<PageElement, String> text = new Function<PageElement, String>()
    {
        public String apply(PageElement input) {
            return input.getText();
        }
    };

    private static Function<PageElement, String> id = new Function<PageElement, String>()
    {
        public String apply(PageElement input)
        {
            return input.getAttribute("id");
        }
    };
}
