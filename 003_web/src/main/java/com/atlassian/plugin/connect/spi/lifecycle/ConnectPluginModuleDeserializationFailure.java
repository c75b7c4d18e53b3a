package com.atlassian.plugin.connect.spi.lifecycle;

/**
 * Thrown when stored module data cannot be read back.
 */
public class ConnectPluginModuleDeserializationFailure extends Exception
{
    public ConnectPluginModuleDeserializationFailure(Throwable cause)
    {
        super(cause);
    }
}
