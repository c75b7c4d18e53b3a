// Replacement for the page-object framework's Options (library not served by Maven Central).
package com.atlassian.pageobjects.elements;

public final class Options
{
    private Options()
    {
    }

    public static Option value(String value)
    {
        return new Option(value);
    }

    /** A select option named by its value. */
    public static final class Option
    {
        final String value;

        private Option(String value)
        {
            this.value = value;
        }
    }
}
