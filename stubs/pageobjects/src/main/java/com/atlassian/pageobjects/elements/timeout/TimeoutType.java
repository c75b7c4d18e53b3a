// Replacement for the page-object framework's TimeoutType (library not served by Maven Central).
package com.atlassian.pageobjects.elements.timeout;

/** Kinds of waits, each with its time in milliseconds. */
public enum TimeoutType
{
    DEFAULT(5000),
    AJAX_ACTION(10000),
    PAGE_LOAD(20000),
    SLOW_PAGE_LOAD(40000);

    private final long millis;

    TimeoutType(long millis)
    {
        this.millis = millis;
    }

    public long millis()
    {
        return millis;
    }
}
