// Replacement for the page-object framework's Poller (library not served by Maven Central).
package com.atlassian.pageobjects.elements.query;

import java.util.concurrent.TimeUnit;

import org.hamcrest.Matcher;
import org.hamcrest.Matchers;

/** Polls a query every 100 ms until it matches; throws an AssertionError once the time is up. */
public final class Poller
{
    private static final long INTERVAL = 100;

    private Poller()
    {
    }

    public static WaitTimeout by(long time, TimeUnit unit)
    {
        return new WaitTimeout(unit.toMillis(time));
    }

    public static void waitUntilTrue(TimedQuery<Boolean> condition)
    {
        waitUntil(condition, Matchers.is(true));
    }

    public static void waitUntilFalse(TimedQuery<Boolean> condition)
    {
        waitUntil(condition, Matchers.is(false));
    }

    public static <T> void waitUntil(TimedQuery<T> query, Matcher<? super T> matcher)
    {
        waitUntil(query, matcher, new WaitTimeout(query.defaultTimeout()));
    }

    public static <T> void waitUntil(TimedQuery<T> query, Matcher<? super T> matcher, WaitTimeout timeout)
    {
        final long end = System.currentTimeMillis() + timeout.millis;
        T value = query.now();
        while (!matcher.matches(value))
        {
            if (System.currentTimeMillis() >= end)
            {
                throw new AssertionError("Waited " + timeout.millis + " ms for " + query + " to be " + matcher
                        + ", last value: " + value);
            }
            try
            {
                Thread.sleep(INTERVAL);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            }
            value = query.now();
        }
    }

    /** How long a wait may take. */
    public static final class WaitTimeout
    {
        private final long millis;

        private WaitTimeout(long millis)
        {
            this.millis = millis;
        }
    }
}
