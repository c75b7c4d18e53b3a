// Plain stand-in for the plug-in framework host (not served by Maven Central): only the members called.
package com.atlassian.plugin.web.descriptors;

import com.atlassian.plugin.ModuleDescriptor;

/** Descriptor of a web fragment (item, section, panel). */
public interface WebFragmentModuleDescriptor<T> extends ModuleDescriptor<T>
{
}
