package com.atlassian.plugin.connect.api.web;

import java.util.Map;

/**
 * Fills the {@code {name}} variables of a URL template.
 */
public interface UrlVariableSubstitutor
{
    String replace(String source, Map<String, String> context);
}
