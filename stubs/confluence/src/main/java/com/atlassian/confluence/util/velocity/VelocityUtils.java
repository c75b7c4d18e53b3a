// Plain stand-in for the wiki host's Velocity helper (not served by Maven Central): renders templates
// from the classpath with Apache Velocity.
package com.atlassian.confluence.util.velocity;

import java.io.StringWriter;
import java.util.Map;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

public final class VelocityUtils {

    private static final VelocityEngine engine = new VelocityEngine();

    static {
        engine.setProperty(RuntimeConstants.RESOURCE_LOADERS, "classpath");
        engine.setProperty("resource.loader.classpath.class", ClasspathResourceLoader.class.getName());
        engine.setProperty(RuntimeConstants.INPUT_ENCODING, "UTF-8");
        engine.init();
    }

    private VelocityUtils() {
    }

    /** Renders the classpath template with the given context; a leading slash in the name is allowed. */
    public static String getRenderedTemplate(String templateName, Map<String, Object> context) {
        Template template = engine.getTemplate(templateName.startsWith("/") ? templateName.substring(1) : templateName);
        StringWriter writer = new StringWriter();
        template.merge(new VelocityContext(context), writer);
        return writer.toString();
    }
}
