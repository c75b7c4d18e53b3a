// Replacement for the page-object framework's TimedElement (library not served by Maven Central).
package com.atlassian.pageobjects.elements;

import com.atlassian.pageobjects.elements.query.TimedCondition;
import com.atlassian.pageobjects.elements.query.TimedQuery;

/** The element's state as queries to wait on, with the element's timeout. */
public interface TimedElement
{
    TimedCondition isPresent();

    TimedCondition isVisible();

    /** The attribute's value, null while the element is absent. */
    TimedQuery<String> getAttribute(String name);
}
