// Plain stand-in for the plug-in framework host (not served by Maven Central): only the members called.
package com.atlassian.plugin;

import org.dom4j.Element;

/** Describes one module of a plug-in; initialised from the module's XML element. */
public interface ModuleDescriptor<T>
{
    void init(Plugin plugin, Element element);

    String getKey();

    T getModule();

    /** The element the descriptor was initialised from, kept so a host can show it. */
    Element getElement();
}
