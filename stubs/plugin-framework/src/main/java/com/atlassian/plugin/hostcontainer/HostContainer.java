// Plain stand-in for the plug-in framework host (not served by Maven Central): only the members called.
package com.atlassian.plugin.hostcontainer;

/** The host's component container; handed to descriptors by the host. */
public interface HostContainer
{
}
