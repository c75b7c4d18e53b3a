// Replacement for the page-object framework's TimedCondition (library not served by Maven Central).
package com.atlassian.pageobjects.elements.query;

/** A yes/no {@link TimedQuery}. */
public interface TimedCondition extends TimedQuery<Boolean>
{
}
