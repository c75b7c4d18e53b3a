// Replacement for the page-object framework's Conditions (library not served by Maven Central).
package com.atlassian.pageobjects.elements.query;

import java.util.Arrays;
import java.util.function.Supplier;

public final class Conditions
{
    private Conditions()
    {
    }

    public static TimedCondition forSupplier(final long defaultTimeout, final Supplier<Boolean> supplier, final String name)
    {
        return new TimedCondition()
        {
            public Boolean now()
            {
                return supplier.get();
            }

            public long defaultTimeout()
            {
                return defaultTimeout;
            }

            public String toString()
            {
                return name;
            }
        };
    }

    /** True while any of the conditions is; its default wait is the longest of theirs. */
    @SafeVarargs
    public static TimedCondition or(final TimedQuery<Boolean>... conditions)
    {
        long timeout = 0;
        for (TimedQuery<Boolean> c : conditions)
        {
            timeout = Math.max(timeout, c.defaultTimeout());
        }
        return forSupplier(timeout, () -> {
            for (TimedQuery<Boolean> c : conditions)
            {
                if (Boolean.TRUE.equals(c.now()))
                {
                    return true;
                }
            }
            return false;
        }, "or" + Arrays.toString(conditions));
    }
}
