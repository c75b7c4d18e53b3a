/*
 * Page object for a fake add-on license page, bound once the accept link is visible.
 * setLicenseString replaces the license text. acceptAndPostLicense clicks the accept link and
 * returns a bound PluginManager. The getters read the plugin key, parent SEN, user count,
 * organization name and message fields as text. macMessage and macPluginKey expose two of the
 * getters as named functions found by reflection on their method names.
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

public class FakeMacAddonLicensePage
{
    @Inject private PageBinder binder;

    @ElementBy(id = "acceptAndPostLicense")
    private PageElement acceptLink;

    @ElementBy(id = "license")
    private PageElement licenseEdit;

    @ElementBy(id = "pluginKey")
    private PageElement pluginKeyField;

    @ElementBy(id = "parentSen")
    private PageElement parentSenField;

    @ElementBy(id = "userCount")
    private PageElement userCountField;

    @ElementBy(id = "organizationName")
    private PageElement organizationNameField;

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
        return binder.bind(PluginManager.class);
    }

    public void setLicenseString(String licenseString)
    {
        // Clearing first makes the typed string replace any existing text instead of appending to
        // it.
        licenseEdit.clear();
        licenseEdit.type(licenseString);
    }

    public String getPluginKey()
    {
        return pluginKeyField.getText();
    }

    public String getParentSen()
    {
       return parentSenField.getText();
    }

    public Integer getUserCount()
    {
       // Throws NumberFormatException if the field text is not an integer, including when it is
       // empty; for example, "25" gives 25.
       return Integer.parseInt(userCountField.getText());
    }

    public String getOrganizationName()
    {
       return organizationNameField.getText();
    }
    
    public String getMessage()
    {
        return message.getText();
    }

    public static NamedFunction<FakeMacAddonLicensePage, String> macMessage()
    {
        // The method name is given as a string, so it must match getMessage exactly.
        return ReflectionFunctions.accessor(FakeMacAddonLicensePage.class, String.class, "getMessage");
    }

    public static NamedFunction<FakeMacAddonLicensePage, String> macPluginKey()
    {
        return ReflectionFunctions.accessor(FakeMacAddonLicensePage.class, String.class, "getPluginKey");
    }
}
