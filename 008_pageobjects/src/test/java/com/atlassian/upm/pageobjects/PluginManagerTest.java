/*
 * Tests the plugin manager page as a whole: which plugins a category shows, switching categories,
 * uploads, update-all, safe mode, the marketplace banner and expanding every row. Pages come from
 * binder.navigateToAndBind, which can also take a plugin to expand and a category as Option
 * values. Where the page object offers no reader, tests query the page directly through the
 * inherited finder and WebElements selectors. By the assertions, the default user-installed
 * category holds Alpha, Beta, Gamma and Delta, and Core shows only under the system and all
 * categories.
 */
package com.atlassian.upm.pageobjects;

import com.atlassian.upm.api.util.Option;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import org.junit.jupiter.api.Test;
import org.openqa.selenium.By;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PluginManagerTest extends BrowserTest
{
    @Test
    void opensOnUserInstalledPluginsAndFindsThem()
    {
        PluginManager manager = binder.navigateToAndBind(PluginManager.class);
        // Headings and plugin names come back in the same page order.
        assertEquals(ImmutableList.of("Alpha", "Beta", "Gamma", "Delta"), ImmutableList.copyOf(manager.getHeadings()));
        assertTrue(manager.contains("com.example.alpha"));
        // Core is a system plugin, so it stays hidden in the default category.
        assertFalse(manager.contains("com.example.core"));
        assertEquals(ImmutableList.of("Alpha", "Beta", "Gamma", "Delta"),
                ImmutableList.copyOf(Iterables.transform(manager.getPlugins(), InstalledPlugin::getName)));
        assertEquals("upm-plugin-com.example.beta",
                Iterables.get(Iterables.transform(finder.findAll(WebElements.PLUGIN), Functions.id()), 1));
    }

    @Test
    void opensOnCategoryWithOnePluginExpanded()
    {
        // Core is opened in the SYSTEM category with its details already expanded.
        PluginManager manager = binder.navigateToAndBind(PluginManager.class,
                Option.some("com.example.core"), Option.some(ManageExistingCategory.SYSTEM));
        assertEquals(ImmutableList.of("Core"), ImmutableList.copyOf(manager.getHeadings()));
        assertTrue(manager.getPlugin("com.example.core").isExpanded());
    }

    @Test
    void switchesCategoryThroughTheDropdown()
    {
        PluginManager manager = binder.navigateToAndBind(PluginManager.class);
        // FancySelect is bound to the category dropdown by its id and reads options either by
        // category or by raw value.
        FancySelect select = binder.bind(FancySelect.class, By.id("upm-manage-type"));
        assertTrue(select.isOptionSelected(ManageExistingCategory.USER_INSTALLED));
        assertTrue(select.isOptionAvailable(ManageExistingCategory.ALL));
        assertFalse(select.isValueAvailable("marketplace"));

        // switchTo returns the manager, and switching to the category already selected must not
        // fail.
        manager.switchTo(ManageExistingCategory.ALL).switchTo(ManageExistingCategory.ALL);
        assertEquals("all", select.getSelectedValue());
        assertTrue(manager.contains("com.example.core"));
        // Under ALL, Core sits at row 4; row 5 lies past the last row and yields an empty name
        // rather than an exception.
        assertEquals("Core", binder.bind(PluginList.class, By.id("upm-panel-manage")).getPluginNameAtRow(4));
        assertEquals("", binder.bind(PluginList.class, By.id("upm-panel-manage")).getPluginNameAtRow(5));
    }

    @Test
    void uploadsByFileAndByUriAndAsksForRefreshOnReplace() throws Exception
    {
        PluginManager manager = binder.navigateToAndBind(PluginManager.class);
        assertTrue(manager.canUploadPlugin());
        manager.uploadPlugin(pluginJar("com.example.upload", "Uploaded"));
        // Each upload ends in an info dialog, which is closed before the next action.
        InfoDialog result = binder.bind(InfoDialog.class);
        assertEquals("Installed and ready to go: com.example.upload", result.getMessageText());
        result.close();
        assertTrue(manager.contains("com.example.upload"));

        manager.uploadPlugin(pluginJar("com.example.byuri", "By URI").toURI());
        binder.bind(InfoDialog.class).close();
        assertTrue(manager.contains("com.example.byuri"));
        assertFalse(manager.hasRequiresRefreshMessage());

        // Uploading a new jar for alpha, which is already installed, asks for a refresh and leaves
        // the upload dialog closed.
        manager.uploadSelfUpdatePlugin(pluginJar("com.example.alpha", "Alpha 2"));
        assertTrue(manager.hasRequiresRefreshMessage());
        assertFalse(manager.isUploadPluginDialogShowing());
    }

    @Test
    void uploadOfAJarThatIsNoPluginEndsOnATopLevelMessage() throws Exception
    {
        PluginManager manager = binder.navigateToAndBind(PluginManager.class);
        // A jar without key and name is not a plugin; the error shows in the page messages and the
        // list keeps its four plugins.
        manager.uploadPlugin(pluginJar(null, null));
        assertTrue(finder.find(By.cssSelector("#upm-messages .error")).getText().contains("is not a plugin"));
        assertEquals(4, Iterables.size(manager.getPlugins()));
    }

    @Test
    void updatesAllAndDisablesTheButtonAfterwards()
    {
        PluginManager manager = binder.navigateToAndBind(PluginManager.class);
        assertTrue(manager.isUpdateAllButtonPresent());
        assertFalse(manager.isUpdateAllButtonDisabled());
        assertTrue(manager.containsUpdatable(new com.atlassian.upm.test.TestPlugins("com.example.alpha")));
        manager.updateAll();
        // Only alpha is updatable, so the dialog reports one update, and the button stays disabled
        // afterwards.
        assertEquals("1 add-ons updated.", binder.bind(InfoDialog.class).getMessageText());
        assertTrue(manager.isUpdateAllButtonDisabled());
    }

    @Test
    void entersSafeModeDisablingUserInstalledPlugins()
    {
        PluginManager manager = binder.navigateToAndBind(PluginManager.class);
        assertTrue(manager.canEnableSafeMode());
        manager.enableSafeModeAndWait();
        // The test waits for the upload button to hide before reading the safe-mode state.
        manager.waitForUploadButtonToHide();
        assertFalse(manager.canEnableSafeMode());
        assertTrue(manager.getPlugin("com.example.alpha").isDisabled());
        // Entering safe mode again while it is active is expected to throw.
        assertThrows(IllegalStateException.class, manager::enableSafeModeAndWait);
    }

    @Test
    void readsTheMarketplaceBanner()
    {
        PluginManager manager = binder.navigateToAndBind(PluginManager.class);
        assertFalse(manager.isPacDisabledBannerVisible());
        // A hidden banner reads as an empty string rather than failing.
        assertEquals("", manager.getPacDisabledBannerText());
        host.setPacDisabled(true);
        // The setting is changed on the host first, and the page loaded again so the banner shows
        // its text.
        manager = binder.navigateToAndBind(PluginManager.class);
        assertEquals("Connection to the add-on marketplace is disabled.", manager.getPacDisabledBannerText());
    }

    @Test
    void expandsAllPlugins()
    {
        PluginManager manager = binder.navigateToAndBind(PluginManager.class);
        // expandAll must expand every row, including ones never opened before.
        manager.expandAll();
        for (InstalledPlugin plugin : manager.getPlugins())
        {
            assertTrue(plugin.isExpanded());
        }
    }
}
