package com.atlassian.upm.test;

/**
 * An application that a test works on, named by its application key.
 */
public final class TestApplication
{
    private final Key key;

    public TestApplication(String key)
    {
        this.key = new Key(key);
    }

    public Key getKey()
    {
        return key;
    }

    public static final class Key
    {
        private final String value;

        private Key(String value)
        {
            this.value = value;
        }

        public String value()
        {
            return value;
        }
    }
}
