// Plain stand-in for the plug-in framework host (not served by Maven Central): only the members called.
package com.atlassian.plugin.module;

/** Creates module instances for descriptors; handed to descriptors by the host. */
public interface ModuleFactory
{
    /** The factory of descriptors that build their module themselves. */
    ModuleFactory LEGACY_MODULE_FACTORY = new ModuleFactory()
    {
    };
}
