// Replacement for the template renderer (not served by Maven Central): Apache Velocity, templates from the classpath.
package com.atlassian.templaterenderer;

import java.io.IOException;
import java.io.Writer;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.exception.VelocityException;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

public class TemplateRenderer {

    private final VelocityEngine engine = new VelocityEngine();

    public TemplateRenderer() {
        engine.setProperty(RuntimeConstants.RESOURCE_LOADERS, "classpath");
        engine.setProperty("resource.loader.classpath.class", ClasspathResourceLoader.class.getName());
        engine.setProperty(RuntimeConstants.INPUT_ENCODING, "UTF-8");
        engine.init();
    }

    /** Renders the classpath template to the writer and flushes it. */
    public void render(String templateName, Writer writer) throws RenderingException, IOException {
        try {
            engine.getTemplate(templateName).merge(new VelocityContext(), writer);
        } catch (VelocityException e) {
            throw new RenderingException(e);
        }
        writer.flush();
    }
}
