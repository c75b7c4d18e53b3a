/*
 * Covers pages outside the plugin list: the compatibility check, the developer landing page with
 * its newsletter dialog, and the license site pages reached from, or posting back to, the plugin
 * manager. Tests reach a page through binder.navigateToAndBind, through a click on the plugin
 * manager, or by loading a URL with the inherited driver and then binding. Results are confirmed
 * on the page an action returns to, such as the plugin manager after a disable or a posted
 * license.
 */
package com.atlassian.upm.pageobjects;

import com.google.common.collect.ImmutableList;

import org.junit.jupiter.api.Test;
import org.openqa.selenium.By;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The compatibility tab, the developer landing panel and the licence-site pages. */
class OtherPagesTest extends BrowserTest
{
    @Test
    void sortsPluginsByCompatibilityWithTheChosenRelease()
    {
        CompatibilityCheck check = binder.navigateToAndBind(CompatibilityCheck.class);
        // Choosing release 250 splits the user plugins into sections; getVisiblePlugins reads
        // every visible row in page order, starting with Gamma.
        check.selectVersion(250);
        assertEquals(ImmutableList.of("Gamma"), ImmutableList.copyOf(check.getVisibleIncompatiblePlugins()));
        assertEquals(ImmutableList.of("Beta"), ImmutableList.copyOf(check.getVisibleProductUpdatePlugins()));
        assertEquals(ImmutableList.of("Delta"), ImmutableList.copyOf(check.getVisibleUnknownPlugins()));
        assertEquals(ImmutableList.of(), ImmutableList.copyOf(check.getVisibleCompatiblePlugins()));
        assertEquals(ImmutableList.of("Gamma", "Alpha", "Beta", "Delta"), ImmutableList.copyOf(check.getVisiblePlugins()));
        assertTrue(check.isRecentProductWarningDisplayed());

        // Switching to 150 re-sorts the same rows: Alpha and Gamma become compatible and the
        // recent-release warning goes away.
        check.selectVersion(150);
        assertEquals(ImmutableList.of("Alpha", "Gamma"), ImmutableList.copyOf(check.getVisibleCompatiblePlugins()));
        assertEquals(ImmutableList.of(), ImmutableList.copyOf(check.getVisibleIncompatiblePlugins()));
        assertFalse(check.isRecentProductWarningDisplayed());
    }

    @Test
    void disablesAPluginFromTheCheckResult()
    {
        CompatibilityCheck check = binder.navigateToAndBind(CompatibilityCheck.class);
        check.selectVersion(150);
        // gamma shows a Disabled lozenge in the plugin manager, so it offers no disable action,
        // while alpha offers one until it is disabled.
        assertFalse(check.pluginIsDisablable("com.example.gamma"));
        assertTrue(check.pluginIsDisablable("com.example.alpha"));
        check.disable("com.example.alpha");
        assertFalse(check.pluginIsDisablable("com.example.alpha"));
        assertEquals("Alpha", check.getPluginRow("com.example.alpha").getPluginName());
        // The disable is confirmed on the plugin manager page as well, not only on the check
        // result.
        assertTrue(binder.navigateToAndBind(PluginManager.class).getPlugin("com.example.alpha").isDisabled());
    }

    @Test
    void signsUpForTheDeveloperNewsletter()
    {
        DacLanding landing = binder.navigateToAndBind(DacLanding.class);
        assertTrue(landing.isPageVisible());
        DeveloperNewsletterDialog dialog = landing.openNewsletterDialog();
        assertTrue(dialog.isDialogVisible());
        assertTrue(dialog.canSignUp());
        // After signing up the dialog stays visible, but the sign-up action is no longer offered.
        dialog.signUp();
        assertTrue(dialog.isDialogVisible());
        assertFalse(dialog.canSignUp());
    }

    @Test
    void buysAPluginOnTheLicenceSiteAndPostsTheLicenceBack()
    {
        PluginManager manager = binder.navigateToAndBind(PluginManager.class);
        InstalledPlugin beta = manager.getPlugin("com.example.beta");
        beta.openPluginDetails();
        // By.id takes the id literally, so the dots in the key need no escaping, unlike in the CSS
        // selector used for the license section.
        WebElements.getActionButton(finder.find(By.id("upm-plugin-com.example.beta")), PluginAction.BUY).click();
        FakeMacAddonLicensePage site = binder.bind(FakeMacAddonLicensePage.class);
        assertEquals("com.example.beta", FakeMacAddonLicensePage.macPluginKey().apply(site));
        assertEquals("Buy Beta", FakeMacAddonLicensePage.macMessage().apply(site));
        assertEquals("SEN-0000001", site.getParentSen());
        assertEquals(25, site.getUserCount());
        assertEquals("Example Organisation", site.getOrganizationName());
        site.setLicenseString("BOUGHT-KEY");
        // acceptAndPostLicense returns to the plugin manager, where beta's details are opened so
        // its license section can be read.
        site.acceptAndPostLicense().getPlugin("com.example.beta").openPluginDetails();
        assertEquals("License key of 10 characters",
                new PluginLicenseDetails(finder.find(By.cssSelector("#upm-plugin-com\\.example\\.beta .upm-plugin-license"))).getLicenseInfo());
    }

    @Test
    void postsAHostLicenceThroughTheProgressDialog()
    {
        // The post and back targets are percent-encoded so their own slashes, question mark and
        // ampersand stay inside one parameter instead of splitting the outer query.
        driver.get(host.baseUrl() + "/plugins/servlet/upm/fake-mac?pluginKey=com.example.beta&productKey=host&sen=SEN-9&message=Renew+host"
                + "&post=%2Frest%2Fplugin%3Fop%3Dlicense%26key%3Dcom.example.beta&back=%2Fplugins%2Fservlet%2Fupm");
        FakeMacHostLicensePage site = binder.bind(FakeMacHostLicensePage.class);
        assertEquals("com.example.beta", FakeMacHostLicensePage.macPluginKey().apply(site));
        assertEquals("Renew host", FakeMacHostLicensePage.macMessage().apply(site));
        assertEquals("host", site.getProductKey());
        assertEquals("SEN-9", site.getSen());
        // After posting, the returned text is expected to mention the plugin key.
        assertTrue(site.setLicenseString("HOST-KEY").acceptAndPostLicense().contains("com.example.beta"));
    }

    @Test
    void readsThePostActionPageAndGoesBack()
    {
        // The + in the message parameter stands for a space, so the page shows two words.
        driver.get(host.baseUrl() + "/plugins/servlet/upm/fake-post-action?message=Trial+started");
        FakePostActionPage page = binder.bind(FakePostActionPage.class);
        assertEquals("Trial started", page.getMessage());
        // close returns text from the page it goes back to, which is expected to contain alpha's
        // key.
        assertTrue(page.close().contains("com.example.alpha"));
    }
}
