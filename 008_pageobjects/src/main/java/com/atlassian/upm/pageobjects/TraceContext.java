package com.atlassian.upm.pageobjects;

import com.atlassian.pageobjects.elements.query.Conditions;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.hamcrest.Matchers;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebDriverException;

/**
 * Waits for the trace events the UI records as it works. The page keeps them in
 * {@code window.upmTrace} ({@code id}: one per page load, {@code keys}: the event keys in order);
 * one context serves one browser and remembers the last position it knows.
 */
public class TraceContext
{
    private static final String READ_TRACE = "var t = window.upmTrace; return t ? [String(t.id)].concat(t.keys) : null;";

    @Inject
    private WebDriver driver;

    private Tracer lastKnown = new Tracer(null, 0);

    /**
     * The current end of the trace; it also becomes the last known position.
     */
    public Tracer checkpoint()
    {
        List<String> trace = readTrace();
        lastKnown = trace == null ? new Tracer(null, 0) : new Tracer(trace.get(0), trace.size() - 1);
        return lastKnown;
    }

    /**
     * The last position known: the latest checkpoint or the event after the latest one waited for.
     */
    public Tracer checkpointFromLastKnownTrace()
    {
        return lastKnown;
    }

    public void waitFor(Tracer tracer, String key)
    {
        waitForAnyOf(tracer, TimeoutType.AJAX_ACTION, key);
    }

    public void waitFor(Tracer tracer, String key, TimeoutType timeoutType)
    {
        waitForAnyOf(tracer, timeoutType, key);
    }

    public void waitFor(Tracer tracer, String key, Poller.WaitTimeout timeout)
    {
        waitForAnyOf(tracer, timeout, key);
    }

    public void waitForAnyOf(Tracer tracer, TimeoutType timeoutType, String... keys)
    {
        waitForAnyOf(tracer, Poller.by(timeoutType.millis(), TimeUnit.MILLISECONDS), keys);
    }

    /**
     * Waits for one of the keys after the tracer's position (from the start when the page has been
     * loaded anew since); the position after the event found becomes the last known one.
     */
    public void waitForAnyOf(final Tracer tracer, Poller.WaitTimeout timeout, final String... keys)
    {
        final List<String> wanted = Arrays.asList(keys);
        Poller.waitUntil(Conditions.forSupplier(0, () -> found(tracer, wanted), "trace event " + wanted),
                Matchers.is(true), timeout);
    }

    private boolean found(Tracer tracer, List<String> wanted)
    {
        List<String> trace = readTrace();
        if (trace == null)
        {
            return false;
        }
        int start = trace.get(0).equals(tracer.pageId) ? tracer.position : 0;
        for (int i = start; i < trace.size() - 1; i++)
        {
            if (wanted.contains(trace.get(i + 1)))
            {
                lastKnown = new Tracer(trace.get(0), i + 1);
                return true;
            }
        }
        return false;
    }

    /**
     * The page id followed by the event keys, or null while no page with a trace is loaded.
     */
    private List<String> readTrace()
    {
        try
        {
            List<?> trace = (List<?>) ((JavascriptExecutor) driver).executeScript(READ_TRACE);
            if (trace == null)
            {
                return null;
            }
            List<String> keys = new ArrayList<String>();
            for (Object key : trace)
            {
                keys.add(String.valueOf(key));
            }
            return keys;
        }
        catch (WebDriverException e)
        {
            // the page is being replaced: read again on the next poll
            return null;
        }
    }
}
