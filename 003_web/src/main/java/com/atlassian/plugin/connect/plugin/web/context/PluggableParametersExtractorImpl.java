package com.atlassian.plugin.connect.plugin.web.context;

import com.atlassian.plugin.connect.api.web.PluggableParametersExtractor;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Takes the text, number and boolean values of a rendering context as module parameters; other
 * values (objects of the host) are left out.
 */
public class PluggableParametersExtractorImpl implements PluggableParametersExtractor
{
    @Override
    public Map<String, String> extractParameters(Map<String, Object> context)
    {
        Map<String, String> parameters = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : context.entrySet())
        {
            Object value = entry.getValue();
            if (value instanceof CharSequence || value instanceof Number || value instanceof Boolean)
            {
                parameters.put(entry.getKey(), value.toString());
            }
        }
        return parameters;
    }
}
