// Plain stand-in for the plug-in framework host (not served by Maven Central): only the members called.
package com.atlassian.plugin.descriptors;

import com.atlassian.plugin.ModuleDescriptor;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.module.ModuleFactory;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.dom4j.Element;

/** Base descriptor: init reads the key, name and class attributes and the param children. */
public abstract class AbstractModuleDescriptor<T> implements ModuleDescriptor<T>
{
    protected final ModuleFactory moduleFactory;
    protected String moduleClassName;
    private Plugin plugin;
    private Element element;
    private String key;
    private String name;
    private Map<String, String> params = Collections.emptyMap();

    public AbstractModuleDescriptor(ModuleFactory moduleFactory)
    {
        this.moduleFactory = moduleFactory;
    }

    @Override
    public void init(Plugin plugin, Element element)
    {
        key = element.attributeValue("key");
        if (key == null || key.isEmpty())
        {
            throw new IllegalArgumentException("module element <" + element.getName() + "> has no key");
        }
        this.plugin = plugin;
        this.element = element;
        name = element.attributeValue("name");
        moduleClassName = element.attributeValue("class");
        Map<String, String> read = new LinkedHashMap<>();
        for (Element param : element.elements("param"))
        {
            String value = param.attributeValue("value");
            read.put(param.attributeValue("name"), value != null ? value : param.getTextTrim());
        }
        params = Collections.unmodifiableMap(read);
    }

    @Override
    public String getKey()
    {
        return key;
    }

    @Override
    public String getCompleteKey()
    {
        return plugin.getKey() + ":" + key;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public Map<String, String> getParams()
    {
        return params;
    }

    @Override
    public Element getElement()
    {
        return element;
    }
}
