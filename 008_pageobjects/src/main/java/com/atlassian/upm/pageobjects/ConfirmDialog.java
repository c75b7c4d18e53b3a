/*
 * Page object for a confirmation dialog located by id, "upm-confirm-dialog" by default. Binding
 * runs waitUntilDialogIsVisible, which looks the dialog up and stores it. Every other method uses
 * that stored element, so the object must be bound before use. confirm and cancel each click a
 * button and then wait until the dialog leaves the page.
 */
package com.atlassian.upm.pageobjects;

import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.GlobalElementFinder;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;

import javax.inject.Inject;

import org.openqa.selenium.By;

import static com.atlassian.upm.pageobjects.Waits.dialogVisible;
import static com.atlassian.upm.pageobjects.WebElements.getCancelButton;
import static com.atlassian.upm.pageobjects.WebElements.getConfirmButton;
import static com.atlassian.upm.pageobjects.WebElements.getDialogBody;
import static com.atlassian.upm.pageobjects.WebElements.isDialogVisible;

public class ConfirmDialog
{
    private final String dialogId;

    private PageElement dialog;

    @Inject private GlobalElementFinder finder;

    public ConfirmDialog()
    {
        this("upm-confirm-dialog");
    }

    public ConfirmDialog(String dialogId)
    {
        this.dialogId = dialogId;
    }

    @WaitUntil
    public void waitUntilDialogIsVisible()
    {
        // The lookup happens here because the finder is injected after construction; until binding
        // runs, dialog is null.
        dialog = finder.find(By.id(dialogId));
        Poller.waitUntilTrue(dialogVisible(dialog));
    }

    public boolean canConfirm()
    {
        return isDialogVisible(dialog) && getConfirmButton(dialog).isPresent();
    }

    public void confirm()
    {
        getConfirmButton(dialog).click();
        // Waiting for the dialog to be removed keeps later steps from acting while it is still
        // closing.
        Poller.waitUntilFalse(dialog.timed().isPresent());
    }

    public void cancel()
    {
        getCancelButton(dialog).click();
        Poller.waitUntilFalse(dialog.timed().isPresent());
    }

    public PageElement dialog()
    {
        return dialog;
    }

    public String getMessageText()
    {
        return getDialogBody(dialog).getText();
    }
}
