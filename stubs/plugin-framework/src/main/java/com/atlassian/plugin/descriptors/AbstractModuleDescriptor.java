// Plain stand-in for the plug-in framework host (not served by Maven Central): only the members called.
package com.atlassian.plugin.descriptors;

import com.atlassian.plugin.ModuleDescriptor;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.module.ModuleFactory;

import org.dom4j.Element;

/** Base descriptor: init reads the key attribute and keeps the element. */
public abstract class AbstractModuleDescriptor<T> implements ModuleDescriptor<T>
{
    private Element element;
    private String key;

    public AbstractModuleDescriptor(ModuleFactory moduleFactory)
    {
    }

    @Override
    public void init(Plugin plugin, Element element)
    {
        key = element.attributeValue("key");
        if (key == null || key.isEmpty())
        {
            throw new IllegalArgumentException("module element <" + element.getName() + "> has no key");
        }
        this.element = element;
    }

    @Override
    public String getKey()
    {
        return key;
    }

    @Override
    public Element getElement()
    {
        return element;
    }
}
