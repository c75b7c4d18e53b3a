/*
 * Filters a module context down to the parameter names permitted at construction.
 */
package com.atlassian.plugin.connect.plugin.web.context;

import com.atlassian.plugin.connect.api.web.context.ModuleContextFilter;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Keeps only the parameters the host permits add-ons to see.
 */
public class ModuleContextFilterImpl implements ModuleContextFilter
{
    private final Set<String> permittedParameters;

    public ModuleContextFilterImpl(Collection<String> permittedParameters)
    {
        // Set.copyOf takes an immutable snapshot and throws NullPointerException on a null name.
        this.permittedParameters = Set.copyOf(permittedParameters);
    }

    @Override
    public Map<String, String> filter(Map<String, String> unfiltered)
    {
        // Works on a copy, so the caller's map is untouched and insertion order survives; {a, b}
        // with only b permitted yields {b}.
        Map<String, String> filtered = new LinkedHashMap<>(unfiltered);
        filtered.keySet().retainAll(permittedParameters);
        return filtered;
    }
}
