/*
 * Renders a dom4j element as pretty-printed XML text, turning the writer's checked IOException
 * into UncheckedIOException.
 */
package com.atlassian.plugin.connect.api.util;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UncheckedIOException;

import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

/**
 * Helpers for dom4j elements.
 */
public final class Dom4jUtils
{
    private Dom4jUtils()
    {
    }

    /** The element and its children as indented XML. */
    public static String printNode(Element element)
    {
        StringWriter out = new StringWriter();
        try
        {
            XMLWriter writer = new XMLWriter(out, OutputFormat.createPrettyPrint());
            writer.write(element);
            writer.flush();
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
        // Trim drops whitespace the pretty-print format may add before or after the element.
        return out.toString().trim();
    }
}
