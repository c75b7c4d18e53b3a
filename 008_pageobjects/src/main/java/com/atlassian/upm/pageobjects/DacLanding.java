/*
 * Page object for the developer landing panel at "/plugins/servlet/upm/develop", bound once the
 * panel is visible. openNewsletterDialog clicks the newsletter link and returns a bound
 * DeveloperNewsletterDialog, whose own binding wait blocks until the dialog shows.
 */
package com.atlassian.upm.pageobjects;

import com.atlassian.pageobjects.Page;
import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;

import javax.inject.Inject;

import static com.atlassian.upm.pageobjects.Waits.elementIsPresentAndVisible;

public class DacLanding implements Page
{
    @Inject private PageBinder binder;

    @ElementBy(id = "upm-dac-landing")
    private PageElement panel;

    @ElementBy(className = "developer-newsletter")
    private PageElement newsletterLink;

    @WaitUntil
    public void waitUntilPanelIsLoaded()
    {
        Poller.waitUntilTrue(panel.timed().isVisible());
    }

    /**
     * Returns a boolean from the panel's presence and visibility instead of waiting for it as the
     * binding wait does.
     */
    public boolean isPageVisible()
    {
        return elementIsPresentAndVisible(panel);
    }

    public DeveloperNewsletterDialog openNewsletterDialog()
    {
        newsletterLink.click();
        // Binding is what waits for the newsletter dialog to appear after the click.
        return binder.bind(DeveloperNewsletterDialog.class);
    }

    public String getUrl()
    {
        return "/plugins/servlet/upm/develop";
    }
}
