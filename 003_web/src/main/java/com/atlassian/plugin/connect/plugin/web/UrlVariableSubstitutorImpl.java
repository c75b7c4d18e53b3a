package com.atlassian.plugin.connect.plugin.web;

import com.atlassian.plugin.connect.api.web.UrlVariableSubstitutor;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replaces each {@code {name}} with the URL-encoded context value of that name, or with nothing
 * when the context has none.
 */
public class UrlVariableSubstitutorImpl implements UrlVariableSubstitutor
{
    private static final Pattern VARIABLE = Pattern.compile("\\{([^{}]+)}");

    @Override
    public String replace(String source, Map<String, String> context)
    {
        Matcher matcher = VARIABLE.matcher(source);
        StringBuilder result = new StringBuilder();
        while (matcher.find())
        {
            String value = context.get(matcher.group(1).trim());
            matcher.appendReplacement(result, value == null ? ""
                    : Matcher.quoteReplacement(URLEncoder.encode(value, StandardCharsets.UTF_8)));
        }
        return matcher.appendTail(result).toString();
    }
}
