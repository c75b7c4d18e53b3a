package com.atlassian.plugin.connect.plugin.web.panel;

import com.atlassian.plugin.web.model.WebPanel;

/**
 * A web panel showing an add-on's URL in an iframe of the given size.
 */
public class IFrameWebPanel implements WebPanel
{
    private final String url;
    private final String width;
    private final String height;

    public IFrameWebPanel(String url, String width, String height)
    {
        this.url = url;
        this.width = width;
        this.height = height;
    }
}
