/*
 * Page object for the evaluation EULA dialog, bound once the dialog is visible. accept and decline
 * click the "confirm" or "cancel" element inside the dialog and then wait until the dialog leaves
 * the page. getMessage returns the dialog body text, and dialogMessage wraps it as a named
 * function found by reflection.
 */
package com.atlassian.upm.pageobjects;

import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.test.NamedFunction;
import com.atlassian.test.ReflectionFunctions;

import org.openqa.selenium.By;

import static com.atlassian.upm.pageobjects.WebElements.getDialogBody;

public final class EvalEulaDialog
{
    private static final String DIALOG_ID = "upm-confirm-eval-eula-dialog";

    /**
     * Public locator for the same dialog id, for code that needs the dialog without binding this
     * page object.
     */
    public static By EVAL_EULA_DIALOG = By.id(EvalEulaDialog.DIALOG_ID);

    @ElementBy(id = "upm-confirm-eval-eula-dialog")
    private PageElement dialog;

    /**
     * within = "dialog" limits the search to the dialog field, so a "confirm" element elsewhere on
     * the page is not matched.
     */
    @ElementBy(className = "confirm", within = "dialog")
    private PageElement acceptButton;

    @ElementBy(className = "cancel", within = "dialog")
    private PageElement declineButton;

    @WaitUntil
    public void waitUntilDialogIsDisplayed()
    {
        Poller.waitUntilTrue(Waits.dialogVisible(dialog));
    }

    public String getMessage()
    {
        return getDialogBody(dialog).getText();
    }

    public void accept()
    {
        acceptButton.click();

        Poller.waitUntilFalse(dialog.timed().isPresent());
    }

    public void decline()
    {
        declineButton.click();

        Poller.waitUntilFalse(dialog.timed().isPresent());
    }

    public static NamedFunction<EvalEulaDialog, String> dialogMessage()
    {
        // The accessor looks the method up by the string "getMessage", so renaming that method
        // breaks this at run time, not at compile time.
        return ReflectionFunctions.accessor(EvalEulaDialog.class, String.class, "getMessage");
    }
}
