/*
 * Drives single plugin rows of the plugin manager page through InstalledPlugin and the dialogs it
 * opens, checking what a row shows and how its actions change plugin state. Every test binds a
 * fresh PluginManager through the inherited binder and looks plugins up by key, either as a plain
 * string or wrapped in TestPlugins. The assertions give each key a fixed role: alpha is enabled
 * and has an update, beta offers Buy now and is unlicensed, gamma is disabled and refuses
 * enabling, and delta refuses disabling and uninstalling. Several actions return the next page
 * object, so calls are chained in the order the page expects them.
 */
package com.atlassian.upm.pageobjects;

import com.atlassian.upm.test.TestPlugins;

import org.junit.jupiter.api.Test;
import org.openqa.selenium.By;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class InstalledPluginTest extends BrowserTest
{
    /**
     * Navigates to the plugin manager and binds it anew on each call, so a later call sees a
     * freshly loaded page.
     */
    private PluginManager manager()
    {
        return binder.navigateToAndBind(PluginManager.class);
    }

    @Test
    void expandsAndCollapsesDetails()
    {
        InstalledPlugin alpha = manager().getPlugin("com.example.alpha");
        alpha.openPluginDetails();
        // Opening twice must still leave the details open, so openPluginDetails does not toggle.
        alpha.openPluginDetails();
        assertTrue(alpha.isExpanded());
        // closePluginDetails returns the plugin, which lets the second close be chained; closing a
        // row that is already closed is expected to do no harm.
        alpha.closePluginDetails().closePluginDetails();
        assertFalse(alpha.isExpanded());
    }

    @Test
    void readsNameButtonsLozengeAndLabels()
    {
        PluginManager manager = manager();
        // A TestPlugins wrapper and a plain key string are expected to find the same row.
        InstalledPlugin alpha = manager.getPlugin(new TestPlugins("com.example.alpha"));
        assertEquals("Alpha", alpha.getName());
        assertTrue(alpha.hasPrimaryActionButton());
        // alpha has an update, so the row button and the details button carry the same label.
        assertEquals("Update", alpha.getPrimaryActionRowButtonText());
        assertEquals("Update", alpha.getPrimaryActionDetailsButtonText());
        assertTrue(alpha.hasAvailableVersionLabel());
        assertFalse(alpha.hasBuyNowButton());
        assertFalse(alpha.isExpanded());
        assertFalse(alpha.hasPrimaryActionLozenge());

        InstalledPlugin beta = manager.getPlugin("com.example.beta");
        assertTrue(beta.hasBuyNowButton());
        // beta's details button offers buying instead, and its row has no primary action button at
        // all.
        assertEquals("Buy now", beta.getPrimaryActionDetailsButtonText());
        assertFalse(beta.hasPrimaryActionButton());
        assertEquals("Disabled", manager.getPlugin("com.example.gamma").getPrimaryActionLozengeText());
    }

    @Test
    void disablesAndEnablesWithStateChecks()
    {
        PluginManager manager = manager();
        InstalledPlugin alpha = manager.getPlugin("com.example.alpha");
        // Enabling a plugin that is already enabled is expected to throw, as is disabling one that
        // is already disabled a few steps later.
        assertThrows(RuntimeException.class, alpha::enable);
        assertNotNull(alpha.disable());
        assertTrue(alpha.isDisabled());
        assertThrows(RuntimeException.class, alpha::disable);
        alpha.enable();
        assertTrue(alpha.isEnabled());
        // disableWithFeedback disables the plugin and returns the feedback dialog rather than the
        // plugin itself.
        assertTrue(alpha.disableWithFeedback() instanceof VendorFeedbackDialog);
        assertTrue(alpha.isDisabled());
    }

    @Test
    void refusedEnableAndDisableEndOnTheInlineMessageAndFailTheStateCheck()
    {
        PluginManager manager = manager();
        InstalledPlugin gamma = manager.getPlugin("com.example.gamma");
        // The refusal throws only after the inline message is shown, so the message and the
        // unchanged state can still be read afterwards.
        assertThrows(IllegalStateException.class, gamma::enable);
        assertEquals("Gamma can't be enabled.", gamma.getMessageText());
        assertTrue(gamma.isDisabled());
        InstalledPlugin delta = manager.getPlugin("com.example.delta");
        assertThrows(IllegalStateException.class, delta::disable);
        assertTrue(delta.isEnabled());
    }

    @Test
    void disablesAPaidPluginAfterItsConfirmDialog()
    {
        InstalledPlugin beta = manager().getPlugin("com.example.beta");
        // Disabling beta goes through a confirm dialog; the disable only finishes after confirm,
        // hence the explicit wait before the state check.
        ConfirmDialog dialog = beta.disablePvaConfirmDialog();
        assertTrue(dialog.canConfirm());
        assertEquals("Disabling Beta does not end its subscription.", dialog.getMessageText());
        dialog.confirm();
        beta.waitTillDisableComplete();
        assertTrue(beta.isDisabled());
    }

    @Test
    void uninstallsAfterConfirmingAndKeepsThePluginOnCancel()
    {
        PluginManager manager = manager();
        // Cancelling the uninstall confirm dialog must keep the plugin listed.
        manager.getPlugin("com.example.alpha").openPluginDetails().uninstall().cancel();
        assertTrue(manager.contains("com.example.alpha"));
        manager.getPlugin("com.example.alpha").uninstall();
        assertFalse(manager.contains("com.example.alpha"));
        // uninstallPlugin on the manager takes a TestPlugins and removes the plugin without the
        // test handling any dialog.
        manager.uninstallPlugin(new TestPlugins("com.example.beta"));
        assertFalse(manager.contains("com.example.beta"));
    }

    @Test
    void requestsAnUpdate()
    {
        PluginManager manager = manager();
        assertFalse(manager.isPluginUpdateRequestDialogVisible());
        manager.getPlugin("com.example.alpha").openPluginDetails();
        // The plugin is looked up again after its details are open, and the resulting dialog is
        // checked on the manager rather than on the plugin.
        manager.getPlugin("com.example.alpha").requestUpdate();
        assertTrue(manager.isPluginUpdateRequestDialogVisible());
    }

    @Test
    void readsAndSubmitsALicense()
    {
        manager().getPlugin("com.example.beta").openPluginDetails();
        PluginLicenseDetails license = binder.bind(PluginLicenseDetails.class,
                finder.find(By.cssSelector("#upm-plugin-com\\.example\\.beta .upm-plugin-license")));
        assertEquals("Unlicensed", license.getLicenseStatus());
        assertTrue(license.isSubmitButtonDisabled());
        license.submitLicenseForm("AAAABBBB\nCCCC");
        assertFalse(license.isSubmitButtonDisabled());
        assertEquals("AAAABBBB\nCCCC", license.getLicenseKey());
        // The submitted key counts 13 characters: eight letters, the newline and four more
        // letters.
        assertEquals("License key of 13 characters", license.getLicenseInfo());
        assertEquals("Stored, not verified by this host", license.getLicenseStatus());
    }

    @Test
    void failsWaitingForATraceThatNeverComes()
    {
        InstalledPlugin alpha = manager().getPlugin("com.example.alpha");
        alpha.openPluginDetails();
        // Opening the details is not enough here: the wait is expected to give up with an
        // AssertionError instead of returning.
        assertThrows(AssertionError.class, alpha::waitForExpandedPluginDetails);
    }

    @Test
    void failsWaitingForADialogThatStays()
    {
        ConfirmDialog dialog = manager().getPlugin("com.example.delta").openPluginDetails().uninstall();
        // delta refuses uninstalling, so confirm waits for a dialog that never closes and fails
        // with an AssertionError, leaving the refusal message readable.
        assertThrows(AssertionError.class, dialog::confirm);
        assertEquals("Delta can't be uninstalled.", dialog.getMessageText());
    }
}
