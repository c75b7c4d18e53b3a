// Plain stand-in for the plug-in framework host (not served by Maven Central): only the members called.
package com.atlassian.plugin;

/** A loaded plug-in, the owner of its module descriptors. */
public interface Plugin
{
}
