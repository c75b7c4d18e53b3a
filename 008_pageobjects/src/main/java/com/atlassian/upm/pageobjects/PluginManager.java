/*
 * Page object for the manage-existing plugins panel that builds its URL from an optional plugin
 * key and tab and drives uploads, update-all, safe mode and tab switching. Each action that
 * changes state first takes a traceContext checkpoint, then acts, then waits for one of the named
 * trace events that follow that checkpoint. The checkpoint must therefore come before the click
 * that triggers the event. Plugin rows found under manageExistingPanel are bound through the
 * PageBinder into InstalledPlugin objects, which carry out the per-plugin actions.
 */
package com.atlassian.upm.pageobjects;

import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.GlobalElementFinder;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;
import com.atlassian.upm.api.util.Option;
import com.atlassian.upm.test.TestPlugins;
import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.io.File;
import java.net.URI;
import java.util.List;

import javax.inject.Inject;

import org.openqa.selenium.By;

/**
 * The UI table listing all plugins
 */
public class PluginManager extends UPMPage
{
    private static final String REQUIRES_REFRESH_MESSAGE_ID = "upm-refresh-dialog";
    private static final By REQUIRES_REFRESH_MESSAGE = By.id(REQUIRES_REFRESH_MESSAGE_ID);
    private static final By HEADING = By.cssSelector("#upm-panel-manage div.upm-plugin h4");
    private static final String UPLOAD_BUTTON_ID = "upm-upload";
    private static final By UPLOAD_BUTTON = By.id(UPLOAD_BUTTON_ID);
    private static final String PAC_DISABLED_BANNER_ID = "upm-pac-disabled";
    private static final By PAC_DISABLED_BANNER = By.id(PAC_DISABLED_BANNER_ID);

    @Inject
    private PageBinder binder;
    @Inject
    private GlobalElementFinder finder;
    @Inject
    private TraceContext traceContext;

    @ElementBy(id = "upm-update-all")
    private PageElement updateAllButton;

    @ElementBy(id = "upm-messages")
    private PageElement messages;

    @ElementBy(id = "upm-upload")
    private PageElement uploadButton;

    @ElementBy (id = "upm-manage-type")
    private FancySelect switcher;

    @ElementBy (id = "upm-panel-manage", timeoutType = TimeoutType.PAGE_LOAD)
    private PageElement manageExistingPanel;
    
    @ElementBy (id = "upm-safe-mode-enable")
    private PageElement enableSafeModeLink;
    
    /**
     * Both stay none unless a constructor supplies them, and getUrl reads them to add a tab path
     * and a fragment parameter.
     */
    private final Option<String> initialLoadKey;
    private final Option<ManageExistingCategory> initialTab;

    @SuppressWarnings("unused")
    @WaitUntil
    public void waitUntilTabIsLoaded()
    {
        // The wait is anchored on a checkpoint taken from the last known trace rather than a new
        // one, and it waits up to the slow page-load timeout for manage-addons-loaded.
        final Tracer checkpoint = traceContext.checkpointFromLastKnownTrace();
        traceContext.waitFor(checkpoint, "manage-addons-loaded", TimeoutType.SLOW_PAGE_LOAD);
    }

    public PluginManager()
    {
        this(Option.none(String.class), Option.none(ManageExistingCategory.class));
    }

    public PluginManager(String key)
    {
        this(Option.some(key), Option.none(ManageExistingCategory.class));
    }

    public PluginManager(ManageExistingCategory tab)
    {
        this(Option.none(String.class), Option.some(tab));
    }

    /**
     * The other three constructors delegate here, and a none value leaves its URL part out.
     */
    public PluginManager(Option<String> initialLoadKey, Option<ManageExistingCategory> initialTab)
    {
        this.initialLoadKey = initialLoadKey;
        this.initialTab = initialTab;
    }

    @Override
    public String getUrl()
    {
        String url = super.getUrl();
        // An Option iterates zero or one time, so each loop adds its part only when a value is
        // set. For example, a tab whose option value is "system" plus the key "foo" gives base +
        // "/manage/system?fragment=manage/foo".
        for (ManageExistingCategory tab : initialTab)
        {
            url += "/manage/" + tab.getOptionValue();
        }

        final List<String> requestParams = Lists.newArrayList();
        for (String key : initialLoadKey)
        {
            requestParams.add("fragment=manage/" + key);
        }
        // The query string is added only when a key was given, so no bare "?" is ever appended.
        if (!requestParams.isEmpty())
        {
            url += "?" + Joiner.on("&").join(requestParams);
        }

        return url;
    }

    @Override
    protected String getThisTabContentSectionsSelector()
    {
        return "#upm-panel-manage";
    }

    public UploadPluginDialog openUploadPluginDialog()
    {
        uploadButton.click();
        // Binding happens after the click so that the dialog page object attaches to the dialog
        // that the click opened.
        return binder.bind(UploadPluginDialog.class);
    }

    public void waitForUploadButtonToHide()
    {
        Poller.waitUntilFalse(finder.find(UPLOAD_BUTTON).timed().isVisible());
    }

    public boolean isUploadPluginDialogShowing()
    {
        return WebElements.isDialogVisible(finder.find(UploadPluginDialog.UPLOAD_DIALOG));
    }

    public boolean isPacDisabledBannerVisible()
    {
        return isVisible(PAC_DISABLED_BANNER);
    }

    public String getPacDisabledBannerText()
    {
        // Returns the empty string while the banner is not visible, rather than reading text from
        // a hidden element.
        if (isPacDisabledBannerVisible())
        {
            return finder.find(PAC_DISABLED_BANNER).getText();
        }
        return "";
    }
    
    public PluginManager switchTo(ManageExistingCategory category)
    {
        // Choosing the category that is already selected does nothing and waits for nothing.
        // Otherwise the checkpoint is taken before the selection changes, so that the
        // manage-addons-list-loaded event caused by the switch is the one matched.
        if (!switcher.isOptionSelected(category))
        {
            Tracer tracer = traceContext.checkpoint();
            switcher.setSelectedOption(category);
            traceContext.waitFor(tracer, "manage-addons-list-loaded");
        }
        return this;
    }

    public boolean hasRequiresRefreshMessage()
    {
        return finder.find(REQUIRES_REFRESH_MESSAGE).isPresent();
    }

    public boolean canEnableSafeMode()
    {
        return Waits.elementIsPresentAndVisible(enableSafeModeLink);
    }
    
    private ConfirmDialog enableSafeMode()
    {
        // Throws IllegalStateException unless the link is present and visible. Otherwise it clicks
        // the link and returns the bound confirmation dialog that enableSafeModeAndWait confirms.
        if (!canEnableSafeMode())
        {
            throw new IllegalStateException("Cannot enter safe mode");
        }
        enableSafeModeLink.click();
        return binder.bind(ConfirmDialog.class);
    }
    
    public void enableSafeModeAndWait()
    {
        // The checkpoint comes before the confirm, so the wait matches the change that the confirm
        // triggers.
        Tracer tracer = traceContext.checkpoint();
        enableSafeMode().confirm();
        waitForSafeModeChanged(tracer);
    }

    public InstalledPlugin getPlugin(TestPlugins plugin)
    {
        return binder.bind(InstalledPlugin.class, getPluginElement(plugin));
    }

    public InstalledPlugin getPlugin(String pluginKey)
    {
        return binder.bind(InstalledPlugin.class, WebElements.findPluginElement(pluginKey, manageExistingPanel));
    }

    private PageElement getPluginElement(TestPlugins plugin)
    {
        return WebElements.findPluginElement(plugin, manageExistingPanel);
    }

    private PageElement getPluginElement(String pluginKey)
    {
        return WebElements.findPluginElement(pluginKey, manageExistingPanel);
    }

    public Iterable<InstalledPlugin> getPlugins()
    {
        // The transform is lazy: rows are taken from this call's findAll, but each one is bound to
        // an InstalledPlugin only when the result is iterated.
        return Iterables.transform(manageExistingPanel.findAll(WebElements.PLUGIN),
                new Function<PageElement, InstalledPlugin>()
                {
                    @Override
                    public InstalledPlugin apply(PageElement plugin)
                    {
                        return binder.bind(InstalledPlugin.class, plugin);
                    }
                });
    }

    @Override
    public void uninstallPlugin(TestPlugins plugin)
    {
        getPlugin(plugin).uninstall();
    }

    public void expandAll()
    {
        // Opens every plugin's details first, then waits until all div.upm-details elements found
        // at that point report loaded.
        for (InstalledPlugin plugin : getPlugins())
        {
            plugin.openPluginDetails();
        }
        Poller.waitUntilTrue(Waits.loaded(finder.findAll(By.cssSelector("div.upm-details"))));
    }

    public boolean canUploadPlugin()
    {
        return Waits.elementIsPresentAndVisible(uploadButton);
    }

    @Override
    public void uploadPlugin(URI uri)
    {
        // The checkpoint is taken before the dialog opens, so any install event the upload
        // produces counts; the wait uses PLUGIN_INSTALL_TIMEOUT.
        Tracer tracer = traceContext.checkpoint();
        openUploadPluginDialog().uploadFromUri(uri);
        waitForInstallCompletion(tracer);
    }

    public void uploadPlugin(File pluginFile)
    {
        Tracer tracer = traceContext.checkpoint();
        openUploadPluginDialog().uploadFile(pluginFile);
        waitForInstallCompletion(tracer);
    }

    private void waitForInstallCompletion(Tracer tracer)
    {
        waitForInstallCompletion(tracer, Waits.PLUGIN_INSTALL_TIMEOUT);
    }

    private void waitForInstallCompletion(Tracer tracer, final Poller.WaitTimeout timeout)
    {
        // Returns as soon as any one of these four events follows the checkpoint within the
        // timeout.
        traceContext.waitForAnyOf(
                tracer,
                timeout,
                "install-result-dialog",
                "addon-inline-message",
                "top-level-message",
                "requires-refresh-after-install");
    }

    public void uploadSelfUpdatePlugin(File pluginFile)
    {
        Tracer tracer = traceContext.checkpoint();
        openUploadPluginDialog().uploadFile(pluginFile);
        // Follows the same steps as the file upload but waits with SELF_UPDATE_TIMEOUT instead of
        // PLUGIN_INSTALL_TIMEOUT.
        waitForInstallCompletion(tracer, Waits.SELF_UPDATE_TIMEOUT);
    }

    public Iterable<String> getHeadings()
    {
        return getVisibleText(HEADING, finder);
    }

    public boolean contains(TestPlugins plugin)
    {
        return Waits.elementIsPresentAndVisible(getPluginElement(plugin));
    }

    public boolean contains(String pluginKey)
    {
        return Waits.elementIsPresentAndVisible(getPluginElement(pluginKey));
    }

    public boolean containsUpdatable(TestPlugins plugin)
    {
        // Performs the same presence-and-visibility check as contains(TestPlugins) and looks at no
        // update-specific element.
        return Waits.elementIsPresentAndVisible(getPluginElement(plugin));
    }

    public PluginManager updateAll()
    {
        // The checkpoint comes before the click. The method then waits up to UPDATE_ALL_TIMEOUT
        // for any of three events and returns this so calls can be chained.
        Tracer tracer = traceContext.checkpoint();
        updateAllButton.click();
        traceContext.waitForAnyOf(tracer, Waits.UPDATE_ALL_TIMEOUT, "update-all-result-dialog", "install-result-dialog", "top-level-message");
        return this;
    }

    public boolean isUpdateAllButtonPresent()
    {
        return updateAllButton.isPresent();
    }
    
    public boolean isUpdateAllButtonDisabled()
    {
        // The disabled state is read from the "disabled" CSS class, not from an attribute.
        return updateAllButton.hasClass("disabled");
    }
    
    public boolean isPluginUpdateRequestDialogVisible()
    {
        return WebElements.isDialogVisible(finder.find(RequestPluginUpdateDialog.REQUEST_UPDATE_DIALOG));
    }
}
