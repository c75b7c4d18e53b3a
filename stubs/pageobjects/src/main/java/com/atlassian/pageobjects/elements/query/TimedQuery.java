// Replacement for the page-object framework's TimedQuery (library not served by Maven Central).
package com.atlassian.pageobjects.elements.query;

/** A value read from the page anew on each call, with the time a wait on it takes by default. */
public interface TimedQuery<T>
{
    T now();

    long defaultTimeout();
}
