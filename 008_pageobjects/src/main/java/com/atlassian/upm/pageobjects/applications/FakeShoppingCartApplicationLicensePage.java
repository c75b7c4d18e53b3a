/*
 * Drives the shopping cart license page that shows the license request values and lets a test
 * enter a license and post it back. Binding waits until the accept link is visible. A test then
 * reads the fields, or calls setLicenseString, before acceptAndPostLicense. That method clicks the
 * accept link and binds ManageApplicationsPage, so control returns to the applications page. The
 * static accessors wrap the getters as named functions built by reflection.
 */
package com.atlassian.upm.pageobjects.applications;

import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.test.NamedFunction;
import com.atlassian.test.ReflectionFunctions;

import javax.inject.Inject;

public class FakeShoppingCartApplicationLicensePage
{
    @Inject
    private PageBinder binder;

    @ElementBy(id = "acceptAndPostLicense")
    private PageElement acceptLink;

    @ElementBy(id = "license")
    private PageElement licenseEdit;

    @ElementBy(id = "id")
    private PageElement idField;

    @ElementBy(id = "idType")
    private PageElement idTypeField;

    @ElementBy(id = "email")
    private PageElement emailField;

    @ElementBy(id = "unitCount")
    private PageElement unitCountField;

    @ElementBy(id = "message")
    private PageElement message;

    /**
     * Runs when the page is bound, so no field is read before the accept link shows.
     */
    @WaitUntil
    public void waitUntilPageIsVisible()
    {
        Poller.waitUntilTrue(acceptLink.timed().isVisible());
    }

    public ManageApplicationsPage acceptAndPostLicense()
    {
        acceptLink.click();
        // Binding ManageApplicationsPage waits for that page to load, so this returns only once
        // the post has led back there.
        return binder.bind(ManageApplicationsPage.class);
    }

    /**
     * Clears the field first so the typed string replaces any prefilled license rather than being
     * appended to it. Returns this so calls can be chained.
     */
    public FakeShoppingCartApplicationLicensePage setLicenseString(String licenseString)
    {
        licenseEdit.clear();
        licenseEdit.type(licenseString);
        return this;
    }

    public String getId()
    {
        return idField.getText();
    }

    public String getIdType()
    {
        return idTypeField.getText();
    }

    public String getEmail()
    {
        return emailField.getText();
    }

    public String getUnitCountString()
    {
        return unitCountField.getText();
    }

    public String getMessage()
    {
        return message.getText();
    }

    /**
     * Each accessor finds its getter by the name given as a string, which the compiler does not
     * check, so each string must match a getter of this class exactly.
     */
    public static NamedFunction<FakeShoppingCartApplicationLicensePage, String> shoppingCartAppMessage()
    {
        return ReflectionFunctions.accessor(FakeShoppingCartApplicationLicensePage.class, String.class, "getMessage");
    }

    public static NamedFunction<FakeShoppingCartApplicationLicensePage, String> shoppingCartAppId()
    {
        return ReflectionFunctions.accessor(FakeShoppingCartApplicationLicensePage.class, String.class, "getId");
    }

    public static NamedFunction<FakeShoppingCartApplicationLicensePage, String> shoppingCartAppIdType()
    {
        return ReflectionFunctions.accessor(FakeShoppingCartApplicationLicensePage.class, String.class, "getIdType");
    }

    public static NamedFunction<FakeShoppingCartApplicationLicensePage, String> shoppingCartUnitCountString()
    {
        return ReflectionFunctions.accessor(FakeShoppingCartApplicationLicensePage.class, String.class, "getUnitCountString");
    }
}
