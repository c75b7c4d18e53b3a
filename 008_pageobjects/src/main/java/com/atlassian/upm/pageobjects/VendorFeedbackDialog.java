package com.atlassian.upm.pageobjects;

import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;

/**
 * Dialog asking for feedback to the plugin's vendor after a disable.
 */
public class VendorFeedbackDialog
{
    @ElementBy(id = "upm-feedback-dialog")
    private PageElement dialog;

    @WaitUntil
    public void waitUntilDialogIsVisible()
    {
        Poller.waitUntilTrue(Waits.dialogVisible(dialog));
    }
}
