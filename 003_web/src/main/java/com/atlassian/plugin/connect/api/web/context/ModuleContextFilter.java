package com.atlassian.plugin.connect.api.web.context;

import java.util.Map;

/**
 * Keeps the module context parameters that may be handed to an add-on.
 */
public interface ModuleContextFilter
{
    Map<String, String> filter(Map<String, String> unfiltered);
}
