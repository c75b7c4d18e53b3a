/*
 * Page object for a fake host license page, bound once the accept link is visible.
 * setLicenseString replaces the license text and returns this for chaining. acceptAndPostLicense
 * clicks the accept link and waits for a progress dialog to appear and then to close. Only after
 * that does it bind PluginManager. The getters read the plugin key, product key, SEN and message
 * fields, and two of them are also exposed as named functions found by reflection.
 */
package com.atlassian.upm.pageobjects;

import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.test.NamedFunction;
import com.atlassian.test.ReflectionFunctions;

import javax.inject.Inject;

import org.hamcrest.Matchers;

public class FakeMacHostLicensePage
{
    @Inject private PageBinder binder;

    @ElementBy(id = "acceptAndPostLicense")
    private PageElement acceptLink;

    @ElementBy(id = "license")
    private PageElement licenseEdit;

    @ElementBy(id = "pluginKey")
    private PageElement pluginKeyField;

    @ElementBy(id = "productKey")
    private PageElement productKeyField;

    @ElementBy(id = "sen")
    private PageElement senField;

    @ElementBy(id = "upm-progress")
    private PageElement progressDialog;

    @ElementBy(id = "message")
    private PageElement message;

    @WaitUntil
    public void waitUntilPageIsVisible()
    {
        Poller.waitUntilTrue(acceptLink.timed().isVisible());
    }

    public PluginManager acceptAndPostLicense()
    {
        acceptLink.click();
        // The progress dialog must first become visible within the default timeout; if it never
        // shows, this wait fails.
        Poller.waitUntilTrue(progressDialog.timed().isVisible());
        // The hide wait uses the longer license postback timeout, and PluginManager is bound only
        // after the progress dialog is gone.
        Poller.waitUntil(progressDialog.timed().isVisible(), Matchers.is(false), Waits.LICENSE_POSTBACK_TIMEOUT);
        return binder.bind(PluginManager.class);
    }

    public FakeMacHostLicensePage setLicenseString(String licenseString)
    {
        licenseEdit.clear();
        licenseEdit.type(licenseString);

        // Returning this lets a call chain go on, as in
        // setLicenseString(s).acceptAndPostLicense().
        return this;
    }

    public String getPluginKey()
    {
        return pluginKeyField.getText();
    }

    public String getProductKey()
    {
        return productKeyField.getText();
    }

    public String getSen()
    {
        return senField.getText();
    }

    public String getMessage()
    {
        return message.getText();
    }

    public static NamedFunction<FakeMacHostLicensePage, String> macMessage()
    {
        return ReflectionFunctions.accessor(FakeMacHostLicensePage.class, String.class, "getMessage");
    }

    public static NamedFunction<FakeMacHostLicensePage, String> macPluginKey()
    {
        // The method name is given as a string, so renaming getPluginKey breaks this at run time.
        return ReflectionFunctions.accessor(FakeMacHostLicensePage.class, String.class, "getPluginKey");
    }

}
