/*
 * Wraps one installed-plugin element of the plugin manager page as a page object for browser
 * tests. The constructor resolves the row, details panel, name and primary-action elements as
 * child lookups of that element, while the injected binder and trace context serve the later
 * actions. Enable, disable and uninstall expand the details panel, click an action button, then
 * wait from a trace checkpoint until a completion trace or an inline message appears. Some read
 * methods open the panel, read a value and collapse it, which leaves the panel closed even if it
 * was open before.
 */
package com.atlassian.upm.pageobjects;

import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.google.common.base.Preconditions;

import javax.inject.Inject;

import org.openqa.selenium.By;

import static com.atlassian.upm.pageobjects.WebElements.PLUGIN_NAME;
import static com.atlassian.upm.pageobjects.WebElements.PLUGIN_ROW;
import static com.atlassian.upm.pageobjects.WebElements.UPM_DETAILS;
import static com.atlassian.upm.pageobjects.WebElements.getActionButton;

public class InstalledPlugin {

    /**
     * Class-name locators, resolved only inside the row or details element that calls find, never
     * across the whole page.
     */
    private static final By PRIMARY_ACTION_BUTTON = By.className("aui-button-primary");
    private static final By PRIMARY_ACTION_LOZENGE = By.className("aui-lozenge");
    private static final By MESSAGE = By.className("upm-message-text");
    private static final By AVAILABLE_VERSION_LABEL = By.className("upm-plugin-available-version-label");

    @Inject
    private PageBinder binder;

    @Inject
    private TraceContext traceContext;

    private final PageElement plugin;

    private final PageElement pluginRow;
    private final PageElement pluginDetails;
    private final PageElement pluginName;
    private final PageElement primaryActionRowButton;
    private final PageElement primaryActionDetailsButton;
    private final PageElement primaryActionLozenge;

    public InstalledPlugin(final PageElement plugin) {
        this.plugin = plugin;
        this.pluginRow = plugin.find(PLUGIN_ROW);
        this.pluginDetails = plugin.find(UPM_DETAILS);
        this.pluginName = plugin.find(PLUGIN_NAME);
        // The same locator is resolved once under the row and once under the details, so these two
        // fields refer to different buttons.
        this.primaryActionRowButton = pluginRow.find(PRIMARY_ACTION_BUTTON);
        this.primaryActionDetailsButton = pluginDetails.find(PRIMARY_ACTION_BUTTON);
        this.primaryActionLozenge = pluginRow.find(PRIMARY_ACTION_LOZENGE);
    }

    /**
     * The binder runs this after injection, so binding fails unless the row becomes visible within
     * the poller's timeout.
     */
    @WaitUntil
    public void pluginRowIsVisible() {
        Poller.waitUntilTrue(pluginRow.timed().isVisible());
    }

    public InstalledPluginDetails openPluginDetails() {
        // Clicking the row toggles the panel, so it is clicked only when the panel is not already
        // shown; a second click would collapse it.
        if (!Waits.elementIsPresentAndVisible(pluginDetails)) {
            // The checkpoint is taken before the click so the details-expanded trace that the
            // click causes is not missed.
            Tracer tracer = traceContext.checkpoint();
            pluginRow.click();
            traceContext.waitFor(tracer, "details-expanded",
                    Waits.PLUGIN_DETAILS_TIMEOUT);
        }
        return binder.bind(InstalledPluginDetails.class, pluginDetails, this);
    }

    public InstalledPlugin closePluginDetails() {
        final PageElement upmDetails = plugin.find(WebElements.UPM_DETAILS);

        if (Waits.elementIsPresentAndVisible(upmDetails)) {
            pluginRow.click();
        }
        return this;
    }

    public InstalledPluginDetails waitForExpandedPluginDetails() {
        // Starts from the last known trace instead of a new checkpoint, so an expansion triggered
        // earlier, before this call, still satisfies the wait.
        Tracer tracer = traceContext.checkpointFromLastKnownTrace();
        traceContext.waitFor(tracer, "details-expanded",
                Waits.PLUGIN_DETAILS_TIMEOUT);
        return binder.bind(InstalledPluginDetails.class, pluginDetails, this);
    }

    public InstalledPluginDetails uninstall() {
        // Either trace ends the wait, so this also returns when the uninstall reports an inline
        // message instead of completing.
        Tracer tracer = traceContext.checkpointFromLastKnownTrace();
        InstalledPluginDetails pluginDetails = openPluginDetails();
        pluginDetails.uninstall().confirm();
        traceContext.waitForAnyOf(tracer, Waits.PLUGIN_INSTALL_TIMEOUT,
                "uninstall-complete", "addon-inline-message");

        return pluginDetails;
    }

    public boolean isEnabled() {
        return !isDisabled();
    }

    public ConfirmDialog disablePvaConfirmDialog() {
        openPluginDetails();
        getActionButton(plugin, PluginAction.DISABLE).click();
        return binder.bind(ConfirmDialog.class);
    }

    public VendorFeedbackDialog waitForFeedbackDialog() {
        return binder.bind(VendorFeedbackDialog.class);
    }

    public InstalledPluginDetails enable() {
        // Calling this on an enabled plugin throws rather than doing nothing.
        if (isEnabled()) {
            throw new RuntimeException("Plugin is already enabled");
        }

        Tracer tracer = traceContext.checkpoint();

        openPluginDetails();
        getActionButton(plugin, PluginAction.ENABLE).click();
        traceContext.waitForAnyOf(tracer, Waits.PLUGIN_ENABLE_TIMEOUT,
                "enable-complete", "addon-inline-message");

        // Fails with an IllegalStateException when the wait ended on an inline message and the row
        // still carries the disabled class.
        Preconditions.checkState(!isDisabled());
        // Rebinds the details; no click happens if the panel is still visible.
        return openPluginDetails();
    }

    public boolean isDisabled() {
        return plugin.hasClass("disabled");
    }

    /**
     * Disables the plugin and waits for the disable operation to complete.
     *
     * @return InstalledPluginDetails if disable operation was successful.
     */
    public InstalledPluginDetails disable() {
        if (isDisabled()) {
            throw new RuntimeException("Plugin is already disabled");
        }

        Tracer tracer = traceContext.checkpoint();

        openPluginDetails();
        getActionButton(plugin, PluginAction.DISABLE).click();
        // The disable wait reuses the enable timeout.
        traceContext.waitForAnyOf(tracer, Waits.PLUGIN_ENABLE_TIMEOUT,
                "disable-complete",
                "addon-inline-message");

        // Confirms the row gained the disabled class; if the wait ended on an inline message
        // instead, this throws.
        Preconditions.checkState(isDisabled());

        return openPluginDetails();
    }

    public InstalledPlugin waitTillDisableComplete() {
        // Waits from the last known trace, for use after a disable was started elsewhere, such as
        // through the confirm dialog.
        traceContext.waitForAnyOf(
                traceContext.checkpointFromLastKnownTrace(),
                Waits.PLUGIN_ENABLE_TIMEOUT,
                "disable-complete",
                "addon-inline-message");
        return this;
    }

    /**
     * This method will disable plugin and bind the feedback dialog.
     *
     * @return VendorFeedbackDialog
     */
    public VendorFeedbackDialog disableWithFeedback() {
        disable();
        return binder.bind(VendorFeedbackDialog.class);
    }

    public boolean isExpanded() {
        // A substring test on the raw class attribute, so any class name containing this text also
        // counts.
        return plugin.getAttribute("class").contains("expanded");
    }

    public String getName() {
        return pluginName.getText();
    }

    public String getPrimaryActionRowButtonText() {
        return primaryActionRowButton.getText();
    }

    public String getPrimaryActionDetailsButtonText() {
        // Opens and then collapses the panel, so it ends closed whatever its earlier state.
        openPluginDetails();
        final String text = primaryActionDetailsButton.getText();
        closePluginDetails();
        return text;
    }

    public boolean hasAvailableVersionLabel() {
        openPluginDetails();
        final boolean hasAvailable = Waits.elementIsPresentAndVisible(plugin.find(AVAILABLE_VERSION_LABEL));
        closePluginDetails();
        return hasAvailable;
    }

    PageElement getPageElement() {
        return plugin;
    }

    public String getPrimaryActionLozengeText() {
        // Waits for the lozenge to become visible before reading, whereas hasPrimaryActionLozenge
        // checks once without waiting.
        Poller.waitUntilTrue(primaryActionLozenge.timed().isVisible());
        return primaryActionLozenge.getText();
    }

    public String getMessageText() {
        // Does no waiting and does not open the panel, so the message must already be rendered.
        return pluginDetails.find(MESSAGE).getText();
    }

    public boolean hasPrimaryActionLozenge() {
        return Waits.elementIsPresentAndVisible(primaryActionLozenge);
    }

    public boolean hasPrimaryActionButton() {
        return Waits.elementIsPresentAndVisible(primaryActionRowButton);
    }

    public boolean hasBuyNowButton() {
        openPluginDetails();
        // Tests presence only, not visibility.
        final boolean hasBuyNowButton = getActionButton(plugin, PluginAction.BUY).isPresent();
        closePluginDetails();
        return hasBuyNowButton;
    }

    public RequestPluginUpdateDialog requestUpdate() {
        // Clicks without opening the details panel, so the button must already be reachable.
        getActionButton(plugin, PluginAction.REQUEST_UPDATE).click();
        return binder.bind(RequestPluginUpdateDialog.class);
    }
}
