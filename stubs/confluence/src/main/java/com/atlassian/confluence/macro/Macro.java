// Plain stand-in for the wiki host's macro interface (not served by Maven Central).
package com.atlassian.confluence.macro;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;

import java.util.Map;

/** A macro the host renders into a page: parameters and body in, markup out. */
public interface Macro {

    String execute(Map<String, String> parameters, String body, ConversionContext context);

    BodyType getBodyType();

    OutputType getOutputType();

    enum BodyType {
        NONE
    }

    enum OutputType {
        BLOCK
    }
}
