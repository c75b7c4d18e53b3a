/*
 * Models one installed application row. It reads the row's name, version, user count and license
 * details, reports which actions are visible, and drives license entry, license deletion, the
 * purchase links, install and uninstall. Lookups are scoped to the row passed in. Notifications
 * are found inside the row's notifications container by the CSS class of an
 * InlineApplicationNotification.Type. Actions that change server state click, confirm a dialog
 * where one is shown, and then poll with the plugin install timeout until a given notification, or
 * the row itself, appears or disappears.
 */
package com.atlassian.upm.pageobjects.applications;

import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.upm.pageobjects.ConfirmDialog;
import com.atlassian.upm.pageobjects.TraceContext;
import com.atlassian.upm.pageobjects.Waits;

import javax.inject.Inject;

import org.hamcrest.Matchers;
import org.openqa.selenium.By;

public class InstalledApplication
{
    private static final By APPLICATION_NAME = By.className("application-name");
    private static final By APPLICATION_VERSION = By.className("application-version");
    private static final By USER_COUNT_DETAILS = By.className("application-user-count-details");
    private static final By NOTIFICATIONS = By.className("application-notifications");
    private static final By UNINSTALL_BUTTON = By.className("uninstall-application-plugin");
    private static final By LICENSE_DETAILS = By.className("application-license-details-container");
    private static final By LICENSE_UPDATE_FORM = By.className("license-update-form");
    private static final By LICENSE_UPDATE_TEXTAREA = By.className("license-update-textarea");
    private static final By LICENSE_UPDATE_SUBMIT = By.className("license-update-submit");
    private static final By LICENSE_UPDATE_CANCEL = By.className("license-update-cancel");
    private static final By EDIT_LICENSE_KEY_ICON = By.className("update-license-key");
    private static final By DELETE_LICENSE_KEY_ICON = By.className("delete-license-key");
    private static final By DELETE_LICENSE_DIALOG_LINK = By.id("delete-license");
    private static final By PLATFORM_LICENSE_TOGGLE = By.className("paste-platform-license");

    private final PageElement applicationName;
    private final PageElement userCountDetails;
    private final PageElement application;
    private final PageElement notifications;

    /**
     * These fields are filled by injection when the object is bound through PageBinder. An
     * instance made with plain new lacks them, so the dialog and link methods need a bound
     * instance.
     */
    @Inject private PageBinder binder;
    @Inject private TraceContext traceContext;

    public InstalledApplication(PageElement application)
    {
        this.application = application;
        // Name, user count and notifications are looked up once here. Version, license and button
        // lookups run again on each call.
        applicationName = application.find(APPLICATION_NAME);
        userCountDetails = application.find(USER_COUNT_DETAILS);
        notifications = application.find(NOTIFICATIONS);
    }

    @WaitUntil
    public void applicationIsVisible()
    {
        Poller.waitUntilTrue(application.timed().isVisible());
    }

    public String getApplicationName()
    {
        return applicationName.getText();
    }

    public String getApplicationVersion()
    {
        return application.find(APPLICATION_VERSION).getText();
    }

    public String getUserCountDetailsText()
    {
        return userCountDetails.getText();
    }

    public boolean canEditLicenseKey()
    {
        // Requires the icon to be both present and visible; an icon that is present but hidden
        // yields false.
        return Waits.elementIsPresentAndVisible(application.find(EDIT_LICENSE_KEY_ICON));
    }

    public boolean canEditLicenseKeyUnlicensed()
    {
        return Waits.elementIsPresentAndVisible(application.find(PLATFORM_LICENSE_TOGGLE));
    }

    public boolean canDeleteLicenseKey()
    {
        return Waits.elementIsPresentAndVisible(application.find(DELETE_LICENSE_KEY_ICON));
    }
    /**
     * Opens the license form and types the key with every line feed removed, so a key pasted as
     * "AB\nCD" is sent as "ABCD". Carriage returns are kept.
     */
    public void submitInitialLicenseKey(String key)
    {
        application.find(PLATFORM_LICENSE_TOGGLE).click();
        application.find(LICENSE_UPDATE_TEXTAREA).clear();
        application.find(LICENSE_UPDATE_TEXTAREA).type(key.replace("\n", ""));
        // Returns only after the unlicensed notification is gone. If a submitted key leaves the
        // row unlicensed, the poll fails once the install timeout passes.
        application.find(LICENSE_UPDATE_SUBMIT).click();

        // Wait for install to finish, or for the license save action to otherwise complete
        Poller.waitUntil(
                getNotificationElementOfType(InlineApplicationNotification.Type.UNLICENSED).timed().isPresent(),
                Matchers.is(false),
                Waits.PLUGIN_INSTALL_TIMEOUT);
    }

    /**
     * Uses the same form steps as submitInitialLicenseKey, but judges completion the opposite way:
     * the wait ends when an evaluation notification appears, which suits a key expected to leave
     * the application in evaluation.
     */
    public void submitPlatformLicenseKey(String key)
    {
        application.find(PLATFORM_LICENSE_TOGGLE).click();
        application.find(LICENSE_UPDATE_TEXTAREA).clear();
        application.find(LICENSE_UPDATE_TEXTAREA).type(key.replace("\n", ""));
        application.find(LICENSE_UPDATE_SUBMIT).click();

        // Wait for install to finish, or for the license save action to otherwise complete
        Poller.waitUntil(
                getNotificationElementOfType(InlineApplicationNotification.Type.EVALUATION).timed().isPresent(),
                Matchers.is(true),
                Waits.PLUGIN_INSTALL_TIMEOUT);
    }

    public void deleteLicenseKey()
    {
        application.find(DELETE_LICENSE_KEY_ICON).click();
        // Deletion goes through the confirm dialog bound by this id. Unlike uninstall, no wait
        // follows, so callers must poll for the result themselves.
        binder.bind(ConfirmDialog.class, "unlicense-confirmation-dialog").confirm();
    }

    public String getLicenseDetails()
    {
        return application.find(LICENSE_DETAILS).getText();
    }

    public boolean hasNotificationOfType(InlineApplicationNotification.Type type)
    {
        // Checks presence only, without waiting for visibility, unlike the can methods that use
        // Waits.elementIsPresentAndVisible.
        return notifications.find(By.className(type.cssClass)).isPresent();
    }

    public InlineApplicationNotification getNotificationOfType(InlineApplicationNotification.Type type)
    {
        // Binds the wrapper around the matching element, and the wrapper's constructor then
        // narrows to its notification-content child.
        return binder.bind(InlineApplicationNotification.class, getNotificationElementOfType(type));
    }

    public void clickInstallLink()
    {
        notifications.find(By.className("install-notification-action")).click();

        // Wait for install to finish, or for the license save action to otherwise complete
        Poller.waitUntil(
                //Waiting for the licensed-but-not-installed notification to disappear
                getNotificationElementOfType(InlineApplicationNotification.Type.UNINSTALLED).timed().isPresent(),
                Matchers.is(false),
                Waits.PLUGIN_INSTALL_TIMEOUT);
    }

    public void clickTryLink()
    {
        // Takes a trace checkpoint and then clicks the trial link. It returns right after the
        // click, with no page bound and no wait.
        traceContext.checkpoint();
        clickLicenseLink("trial");
    }

    public FakeShoppingCartApplicationLicensePage clickBuyLink()
    {
        // The buy, upgrade and renew links lead to the shopping cart page, so each one binds that
        // page, which waits until its accept link is visible.
        clickLicenseLink("buy");
        return binder.bind(FakeShoppingCartApplicationLicensePage.class);
    }

    public FakeShoppingCartApplicationLicensePage clickUpgradeLink()
    {
        clickLicenseLink("upgrade");
        return binder.bind(FakeShoppingCartApplicationLicensePage.class);
    }

    public FakeShoppingCartApplicationLicensePage clickRenewLink()
    {
        clickLicenseLink("renew");
        return binder.bind(FakeShoppingCartApplicationLicensePage.class);
    }

    private void clickLicenseLink(String action)
    {
        // Builds the class name from the action word: "buy" clicks the element with class
        // buy-notification-action inside the notifications container.
        notifications.find(By.className(action + "-notification-action")).click();
    }

    private PageElement getNotificationElementOfType(InlineApplicationNotification.Type type)
    {
        return notifications.find(By.className(type.cssClass));
    }

    public boolean canUninstall()
    {
        return Waits.elementIsPresentAndVisible(application.find(UNINSTALL_BUTTON));
    }

    public void uninstall()
    {
        application.find(UNINSTALL_BUTTON).click();
        binder.bind(ConfirmDialog.class, "uninstall-confirmation-dialog").confirm();

        // Returns once the whole row is gone from the page.
        Poller.waitUntil(
                application.timed().isPresent(),
                Matchers.is(false),
                Waits.PLUGIN_INSTALL_TIMEOUT);
    }

    public void uninstallButKeepLicense()
    {
        application.find(UNINSTALL_BUTTON).click();
        ConfirmDialog confirmDialog = binder.bind(ConfirmDialog.class, "uninstall-confirmation-dialog");
        // Clicks the delete-license link inside the dialog before confirming. The method then
        // waits for the licensed-but-not-installed notification to appear, checked inside the row,
        // instead of waiting for the row to vanish.
        confirmDialog.dialog().find(DELETE_LICENSE_DIALOG_LINK).click();
        confirmDialog.confirm();

        Poller.waitUntil(
                getNotificationElementOfType(InlineApplicationNotification.Type.UNINSTALLED).timed().isPresent(),
                Matchers.is(true),
                Waits.PLUGIN_INSTALL_TIMEOUT);

    }
}
