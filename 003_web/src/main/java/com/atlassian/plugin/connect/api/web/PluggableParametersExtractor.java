package com.atlassian.plugin.connect.api.web;

import java.util.Map;

/**
 * Takes the module context parameters out of a web fragment's rendering context.
 */
public interface PluggableParametersExtractor
{
    Map<String, String> extractParameters(Map<String, Object> context);
}
