/*
 * Page object for the fake page shown after an action, bound once its message is visible.
 * getMessage reads that message, and close clicks the exit link and returns a bound PluginManager.
 */
package com.atlassian.upm.pageobjects;

import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;

import javax.inject.Inject;

public class FakePostActionPage
{
    @Inject private PageBinder binder;

    @ElementBy(id = "fake-action-message")
    private PageElement message;

    @ElementBy(id = "exit")
    private PageElement exitLink;

    @WaitUntil
    public void waitUntilPageIsVisible()
    {
        Poller.waitUntilTrue(message.timed().isVisible());
    }

    public PluginManager close()
    {
        exitLink.click();
        // The PluginManager page object is bound after the exit click.
        return binder.bind(PluginManager.class);
    }

    public String getMessage()
    {
        return message.getText();
    }
}
