// Plain stand-in for the wiki host's content entity (a page or blog post; not served by Maven Central).
package com.atlassian.confluence.core;

/** A piece of content known by the path it is served under. */
public class ContentEntityObject {

    private final String urlPath;

    public ContentEntityObject(String urlPath) {
        this.urlPath = urlPath;
    }

    public String getUrlPath() {
        return urlPath;
    }
}
