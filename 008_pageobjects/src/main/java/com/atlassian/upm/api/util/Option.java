package com.atlassian.upm.api.util;

import java.util.Collections;
import java.util.Iterator;

/**
 * Zero or one value; iterating it runs a loop body once when there is a value.
 */
public final class Option<T> implements Iterable<T>
{
    private final T value;

    private Option(T value)
    {
        this.value = value;
    }

    public static <T> Option<T> some(T value)
    {
        if (value == null)
        {
            throw new NullPointerException("some() needs a value");
        }
        return new Option<T>(value);
    }

    public static <T> Option<T> none(Class<T> type)
    {
        return new Option<T>(null);
    }

    public Iterator<T> iterator()
    {
        return value == null ? Collections.<T>emptyIterator() : Collections.singleton(value).iterator();
    }
}
