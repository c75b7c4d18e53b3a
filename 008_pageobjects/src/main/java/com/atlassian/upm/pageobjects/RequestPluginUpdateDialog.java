/*
 * Page object for the request-update dialog; once bound, it polls until the element with id
 * upm-request-update-dialog is present and visible, within the AJAX action timeout.
 */
package com.atlassian.upm.pageobjects;

import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.PageElementFinder;
import com.atlassian.pageobjects.elements.query.Poller;

import javax.inject.Inject;

import org.openqa.selenium.By;

/**
 * Dialog asking an administrator to update a plugin.
 */
public class RequestPluginUpdateDialog
{
    public static final By REQUEST_UPDATE_DIALOG = By.id("upm-request-update-dialog");

    @Inject
    private PageElementFinder finder;

    @WaitUntil
    public void waitUntilDialogIsVisible()
    {
        Poller.waitUntilTrue(Waits.dialogVisible(finder.find(REQUEST_UPDATE_DIALOG)));
    }
}
