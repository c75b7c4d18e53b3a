package com.atlassian.upm.test;

/**
 * A plugin that a test works on, named by its plugin key.
 */
public final class TestPlugins
{
    private final String key;

    public TestPlugins(String key)
    {
        this.key = key;
    }

    public String getKey()
    {
        return key;
    }
}
