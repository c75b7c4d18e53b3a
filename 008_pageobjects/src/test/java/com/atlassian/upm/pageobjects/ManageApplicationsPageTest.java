/*
 * Exercises the applications management page through ManageApplicationsPage and the row objects it
 * binds: InstalledApplication for installed or listed applications and AvailableApplication for
 * ones that can be tried. Each test starts from a page bound by page(), and rows are found through
 * TestApplication constants whose keys pick rows with known starting states. A row action either
 * changes the row in place, opens a dialog that must be confirmed or declined before the page's
 * wait method is called, or leads to another page object whose final action returns a new
 * ManageApplicationsPage. Host switches through the inherited host are set before the page is
 * loaded.
 */
package com.atlassian.upm.pageobjects;

import com.atlassian.upm.pageobjects.applications.AvailableApplication;
import com.atlassian.upm.pageobjects.applications.FakeShoppingCartApplicationLicensePage;
import com.atlassian.upm.pageobjects.applications.InstalledApplication;
import com.atlassian.upm.pageobjects.applications.ManageApplicationsPage;
import com.atlassian.upm.test.TestApplication;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import org.junit.jupiter.api.Test;

import static com.atlassian.upm.pageobjects.applications.InlineApplicationNotification.Type.EVALUATION;
import static com.atlassian.upm.pageobjects.applications.InlineApplicationNotification.Type.RENEW;
import static com.atlassian.upm.pageobjects.applications.InlineApplicationNotification.Type.UNINSTALLED;
import static com.atlassian.upm.pageobjects.applications.InlineApplicationNotification.Type.UNLICENSED;
import static com.atlassian.upm.pageobjects.applications.InlineApplicationNotification.Type.UPDATE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ManageApplicationsPageTest extends BrowserTest
{
    /**
     * By the assertions below, ALPHA is licensed with an update, BARE is unlicensed, OLD has an
     * expired license, FULL offers an upgrade, SHELF is listed but not installed, and NEW can only
     * be tried.
     */
    private static final TestApplication ALPHA = new TestApplication("app.alpha");
    private static final TestApplication BARE = new TestApplication("app.bare");
    private static final TestApplication OLD = new TestApplication("app.old");
    private static final TestApplication FULL = new TestApplication("app.full");
    private static final TestApplication SHELF = new TestApplication("app.shelf");
    private static final TestApplication NEW = new TestApplication("app.new");

    /**
     * Loads and binds the page anew; tests call it again where they need rows that reflect earlier
     * actions.
     */
    private ManageApplicationsPage page()
    {
        return binder.navigateToAndBind(ManageApplicationsPage.class);
    }

    @Test
    void readsInstalledAndAvailableApplicationsAndMessages()
    {
        ManageApplicationsPage page = page();
        assertTrue(page.isUserPermittedToViewPage());
        InstalledApplication alpha = page.getApplication(ALPHA);
        assertEquals("Alpha App", alpha.getApplicationName());
        assertEquals("1.0", alpha.getApplicationVersion());
        assertEquals("12 users", alpha.getUserCountDetailsText());
        assertEquals("License: licensed", alpha.getLicenseDetails());
        // The UPDATE notification names the version that is available next to the installed 1.0.
        assertEquals("Version 1.1 of Alpha App is available.", alpha.getNotificationOfType(UPDATE).getText());
        assertFalse(alpha.hasNotificationOfType(UNLICENSED));
        assertTrue(alpha.canEditLicenseKey() && alpha.canDeleteLicenseKey() && alpha.canUninstall());
        assertFalse(alpha.canEditLicenseKeyUnlicensed());
        assertTrue(page.hasApplication(SHELF));
        // hasApplication also counts rows that are listed but not installed, which
        // applicationIsInstalled tells apart.
        assertFalse(page.applicationIsInstalled(SHELF));
        // Top-level messages belong to the page rather than a row, and OLD's expired license is
        // expected to be the only one.
        assertEquals(ImmutableList.of("The license of Old App has expired."), ImmutableList.copyOf(page.getTopLevelMessages()));

        AvailableApplication available = page.getAvailableApplication(NEW);
        assertTrue(page.hasAvailableApplication(NEW));
        assertEquals("New App", available.getApplicationName());
        assertEquals("Plans and tracks work", available.getApplicationDescription());
        // Only the endings are compared, which keeps the host base URL out of the check while
        // still tying both links to the key app.new.
        assertTrue(available.getApplicationTitleLogoUrl().endsWith("/logo/app.new.png"));
        assertTrue(available.hasTryButton() && available.hasLearnMoreLink());
        assertTrue(available.getLearnMoreUri().endsWith("/learn-more?key=app.new"));
    }

    @Test
    void showsThePermissionDeniedForm()
    {
        // The permission switch is set before page() loads, so the bound page shows the denied
        // form.
        host.setPermitted(false);
        assertFalse(page().isUserPermittedToViewPage());
    }

    @Test
    void submitsAndDeletesLicenseKeys()
    {
        ManageApplicationsPage page = page();
        InstalledApplication bare = page.getApplication(BARE);
        assertTrue(bare.canEditLicenseKeyUnlicensed());
        // The key holds a newline; the details afterwards show only its first eight characters
        // followed by an ellipsis.
        bare.submitInitialLicenseKey("ABCDEFGH\nIJ");
        assertTrue(bare.getLicenseDetails().contains("key ABCDEFGH… stored, not verified"));
        // getOnlyElement fails both when no flag is shown and when more than one is.
        assertEquals("The license of Bare App was updated.", Iterables.getOnlyElement(page.getFlagNotifications()).getText());
        bare.deleteLicenseKey();
        // After the delete the page is loaded again and the row rebound from it before its
        // notifications are read.
        bare = page().getApplication(BARE);
        assertTrue(bare.hasNotificationOfType(UNLICENSED));
        // A platform key on the unlicensed row moves it to evaluation, so the EVALUATION notice
        // appears.
        bare.submitPlatformLicenseKey("PLATFORM");
        assertTrue(bare.hasNotificationOfType(EVALUATION));
    }

    @Test
    void installsTriesAndRenewsThroughNotifications()
    {
        ManageApplicationsPage page = page();
        page.getApplication(SHELF).clickInstallLink();
        assertTrue(page.applicationIsInstalled(SHELF));

        InstalledApplication bare = page.getApplication(BARE);
        bare.clickTryLink();
        // Trying needs the customer agreement confirmed first, and awaitEvalSuccess waits for the
        // evaluation to finish before the notification is checked.
        page.waitForCustomerAgreementDialog().confirm();
        page.awaitEvalSuccess();
        assertTrue(bare.hasNotificationOfType(EVALUATION));

        // Renewing leaves for the shopping cart page, whose fields are read through static
        // functions applied to the bound cart.
        FakeShoppingCartApplicationLicensePage cart = page.getApplication(OLD).clickRenewLink();
        assertEquals("app.old", FakeShoppingCartApplicationLicensePage.shoppingCartAppId().apply(cart));
        assertEquals("application", FakeShoppingCartApplicationLicensePage.shoppingCartAppIdType().apply(cart));
        // The unit count arrives as a string, and this renewal sends "0".
        assertEquals("0", FakeShoppingCartApplicationLicensePage.shoppingCartUnitCountString().apply(cart));
        assertEquals("renew Old App", FakeShoppingCartApplicationLicensePage.shoppingCartAppMessage().apply(cart));
        assertEquals("admin@example.org", cart.getEmail());
        // acceptAndPostLicense posts the license and returns a newly bound applications page,
        // which replaces the old reference.
        page = cart.setLicenseString("RENEWED").acceptAndPostLicense();
        assertFalse(page.getApplication(OLD).hasNotificationOfType(RENEW));
        assertEquals("upgrade Full App", page.getApplication(FULL).clickUpgradeLink().getMessage());
        // The page is loaded again before buying, so the buy link comes from a fresh BARE row.
        assertEquals("buy Bare App", page().getApplication(BARE).clickBuyLink().getMessage());
    }

    @Test
    void evaluatesAnAvailableApplicationAfterTheAgreement()
    {
        ManageApplicationsPage page = page();
        page.getAvailableApplication(NEW).clickTryButton();
        // The agreement dialog is bound through the binder after the click.
        EvalEulaDialog eula = binder.bind(EvalEulaDialog.class);
        assertEquals("Accept the evaluation agreement of New App.", EvalEulaDialog.dialogMessage().apply(eula));
        // Declining must leave NEW available and not installed.
        eula.decline();
        assertTrue(page.hasAvailableApplication(NEW));
        page.getAvailableApplication(NEW).clickTryButton();
        binder.bind(EvalEulaDialog.class).accept();
        page.awaitEvalSuccess();
        assertTrue(page.applicationIsInstalled(NEW));
        assertTrue(page.getApplication(NEW).hasNotificationOfType(EVALUATION));
    }

    @Test
    void uninstallsWithAndWithoutItsLicense()
    {
        ManageApplicationsPage page = page();
        // uninstall removes the row entirely, while uninstallButKeepLicense below leaves a row
        // marked UNINSTALLED.
        page.getApplication(ALPHA).uninstall();
        assertFalse(page.hasApplication(ALPHA));
        page.getApplication(FULL).uninstallButKeepLicense();
        assertFalse(page.applicationIsInstalled(FULL));
        assertTrue(page.getApplication(FULL).hasNotificationOfType(UNINSTALLED));
    }

    @Test
    void uploadsApplicationsAndPlugins() throws Exception
    {
        ManageApplicationsPage page = page();
        // jar takes an attribute name, a key and a display name; uploading the result installs an
        // application shown under that name.
        page.uploadApplication(jar("Application-Key", "app.uploaded", "Uploaded App"));
        assertEquals("Uploaded App", page.getApplication(new TestApplication("app.uploaded")).getApplicationName());
        // With a null key and name the upload is refused; sent by URI this time, it ends on a
        // top-level message saying the file is not a plugin.
        page.uploadApplication(jar("Application-Key", null, null).toURI());
        // getFirst falls back to the empty string, so a missing message fails the assertion
        // instead of throwing.
        assertTrue(Iterables.getFirst(page.getTopLevelMessages(), "").contains("is not a plugin"));
        // uploadPlugin on this page returns text that is expected to contain the new plugin's key.
        assertTrue(page.uploadPlugin(pluginJar("com.example.fromapps", "From Apps")).contains("com.example.fromapps"));
    }
}
