// Plain stand-in for the plug-in framework host (not served by Maven Central): only the members called.
package com.atlassian.plugin;

import java.util.Map;

import org.dom4j.Element;

/** Describes one module of a plug-in; initialised from the module's XML element. */
public interface ModuleDescriptor<T>
{
    void init(Plugin plugin, Element element);

    String getKey();

    /** The plug-in key and the module key joined by a colon. */
    String getCompleteKey();

    String getName();

    Map<String, String> getParams();

    T getModule();

    /** The element the descriptor was initialised from, kept so a host can show it. */
    Element getElement();
}
