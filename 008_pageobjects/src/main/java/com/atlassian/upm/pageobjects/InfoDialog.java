/*
 * Page object for the info dialog with id "upm-info-dialog", bound once the dialog is visible.
 * close clicks the link whose exact text is "Close" and waits until the dialog leaves the page.
 * getMessageText reads the dialog body.
 */
package com.atlassian.upm.pageobjects;

import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;

import org.openqa.selenium.By;

import static com.atlassian.upm.pageobjects.Predicates.whereText;
import static com.atlassian.upm.pageobjects.Waits.dialogVisible;
import static com.atlassian.upm.pageobjects.WebElements.getDialogBody;

public class InfoDialog
{
    private static final String CLOSE = "Close";
    private static final String LINK = "a";

    @ElementBy(id = "upm-info-dialog")
    private PageElement dialog;

    @WaitUntil
    public void waitUntilDialogIsVisible()
    {
        Poller.waitUntilTrue(dialogVisible(dialog));
    }

    public void close()
    {
        findCloseButton().click();
        // Waiting for removal keeps later steps from acting while the dialog is still closing.
        Poller.waitUntilFalse(dialog.timed().isPresent());
    }

    public String getMessageText()
    {
        return getDialogBody(dialog).getText();
    }

    private PageElement findCloseButton()
    {
        // Iterables.find throws NoSuchElementException when no link's text equals "Close" exactly.
        return Iterables.find(
                dialog.findAll(By.tagName(LINK)),
                whereText(Predicates.equalTo(CLOSE)));
    }
}
