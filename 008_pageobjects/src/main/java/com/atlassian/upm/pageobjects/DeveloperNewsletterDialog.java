/*
 * Page object for the newsletter dialog with id "upm-newsletter-dialog", bound once the dialog is
 * visible. The sign-up button is picked from the dialog's button elements by its exact text "Sign
 * up!". Both signUp and canSignUp go through that lookup.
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
import static com.atlassian.upm.pageobjects.Waits.elementIsPresentAndVisible;

public class DeveloperNewsletterDialog
{
    private static final String SIGN_UP = "Sign up!";
    private static final String BUTTON = "button";

    @ElementBy(id = "upm-newsletter-dialog")
    private PageElement dialog;

    @WaitUntil
    public void waitUntilDialogIsVisible()
    {
        Poller.waitUntilTrue(dialogVisible(dialog));
    }

    public boolean isDialogVisible()
    {
        return WebElements.isDialogVisible(dialog);
    }

    public void signUp()
    {
        findSignUpButton().click();
    }

    public boolean canSignUp()
    {
        // The Iterables.any check runs first, and && short-circuits, so findSignUpButton is
        // called, and can throw, only when a matching button exists; otherwise the result is
        // false.
        return Iterables.any(dialog.findAll(By.tagName(BUTTON)), whereText(Predicates.equalTo(SIGN_UP)))
                && elementIsPresentAndVisible(findSignUpButton());
    }

    /**
     * Finds the button by its exact label "Sign up!"; Iterables.find throws if no button matches.
     */
    private PageElement findSignUpButton()
    {
        return Iterables.find(
                dialog.findAll(By.tagName(BUTTON)),
                whereText(Predicates.equalTo(SIGN_UP)));
    }
}
