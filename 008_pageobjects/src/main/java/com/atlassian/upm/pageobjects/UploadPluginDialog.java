package com.atlassian.upm.pageobjects;

import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;

import java.io.File;
import java.net.URI;

import org.openqa.selenium.By;

/**
 * Dialog uploading a plugin (or an application) from a local file or from a URI.
 */
public class UploadPluginDialog
{
    public static final By UPLOAD_DIALOG = By.id("upm-upload-dialog");

    @ElementBy(id = "upm-upload-dialog")
    private PageElement dialog;

    @ElementBy(id = "upm-upload-file", within = "dialog")
    private PageElement fileField;

    @ElementBy(id = "upm-upload-url", within = "dialog")
    private PageElement urlField;

    @WaitUntil
    public void waitUntilDialogIsVisible()
    {
        Poller.waitUntilTrue(Waits.dialogVisible(dialog));
    }

    /**
     * Submits the upload; the caller waits for its outcome.
     */
    public void uploadFile(File file)
    {
        fileField.type(file.getAbsolutePath());
        WebElements.getConfirmButton(dialog).click();
    }

    public void uploadFromUri(URI uri)
    {
        urlField.clear();
        urlField.type(uri.toString());
        WebElements.getConfirmButton(dialog).click();
    }
}
