// Plain stand-in for the plug-in framework host (not served by Maven Central): only the members called.
package com.atlassian.plugin.web.descriptors;

/** Descriptor of a web section. */
public interface WebSectionModuleDescriptor extends WebFragmentModuleDescriptor<Void>
{
}
