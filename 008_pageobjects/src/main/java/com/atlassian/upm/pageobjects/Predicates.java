/*
 * Builds Guava predicates over page elements: whereText applies a string predicate to an element's
 * text, read when the predicate is applied.
 */
package com.atlassian.upm.pageobjects;

import com.atlassian.pageobjects.elements.PageElement;
import com.google.common.base.Predicate;

/**
 * Predicates on page elements.
 */
public final class Predicates
{
    private Predicates()
    {
    }

    public static Predicate<PageElement> whereText(final Predicate<String> textPredicate)
    {
        return new Predicate<PageElement>()
        {
            public boolean apply(PageElement element)
            {
                return textPredicate.apply(element.getText());
            }
        };
    }
}
