package com.atlassian.upm.pageobjects;

/**
 * A position in the trace of one page load: the events after it are the ones a wait looks at.
 */
public final class Tracer
{
    final String pageId;
    final int position;

    Tracer(String pageId, int position)
    {
        this.pageId = pageId;
        this.position = position;
    }
}
