// Plain stand-in for the plug-in framework host (not served by Maven Central): only the members called.
package com.atlassian.plugin.web.descriptors;

import com.atlassian.plugin.web.model.WebLink;

/** Descriptor of a web item. */
public interface WebItemModuleDescriptor extends WebFragmentModuleDescriptor<Void>
{
    WebLink getLink();
}
