/*
 * Page object over an installed plugin's expanded details; binding waits until the details element
 * is visible. uninstall clicks the entry's uninstall button and then binds the confirmation
 * dialog.
 */
package com.atlassian.upm.pageobjects;

import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;

import javax.inject.Inject;

/**
 * The expanded details of an installed plugin.
 */
public class InstalledPluginDetails
{
    @Inject
    private PageBinder binder;

    private final PageElement details;

    public InstalledPluginDetails(PageElement details, InstalledPlugin plugin)
    {
        this.details = details;
    }

    @WaitUntil
    public void detailsAreVisible()
    {
        Poller.waitUntilTrue(details.timed().isVisible());
    }

    /**
     * Clicks uninstall; the returned dialog asks for confirmation.
     */
    public ConfirmDialog uninstall()
    {
        // Resolves to button[data-action="uninstall"] inside the details.
        WebElements.getActionButton(details, PluginAction.UNINSTALL).click();
        // The click comes first, so the dialog is bound only after uninstall was requested.
        return binder.bind(ConfirmDialog.class);
    }
}
