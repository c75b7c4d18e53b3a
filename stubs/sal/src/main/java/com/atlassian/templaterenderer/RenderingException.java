// Replacement for the template renderer's failure (not served by Maven Central).
package com.atlassian.templaterenderer;

/** A template could not be found or rendered. */
public class RenderingException extends RuntimeException {

    public RenderingException(Throwable cause) {
        super(cause);
    }
}
