/*
 * Page object for the compatibility check tab, bound once the compatibility panel is selected and
 * loaded. selectVersion picks a product build in the version dropdown, submits the form and blocks
 * until at least one result category section shows. The getVisible methods read plugin names from
 * one result section at a time through the superclass's getVisibleText and the injected finder.
 * Per-plugin calls locate the plugin's container through the superclass's findPluginContainer. The
 * Category enum pairs each result section's option value with the locator of its container.
 */
package com.atlassian.upm.pageobjects;

import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.GlobalElementFinder;
import com.atlassian.pageobjects.elements.Options;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.SelectElement;
import com.atlassian.pageobjects.elements.query.Poller;

import javax.inject.Inject;

import org.openqa.selenium.By;

import static com.atlassian.upm.pageobjects.PluginAction.DISABLE;
import static com.atlassian.upm.pageobjects.Waits.anyAreVisible;
import static com.atlassian.upm.pageobjects.Waits.elementIsPresentAndVisible;
import static com.atlassian.upm.pageobjects.Waits.selectedAndLoaded;
import static com.atlassian.upm.pageobjects.WebElements.getActionButton;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.is;

public class CompatibilityCheck extends UPMPage
{
    private static final String THIS_TAB_CONTENT_SECTIONS_SELECTOR = "#upm-compatibility-content div.upm-compatibility-category";
    /**
     * Built from the overridden selector method during field initialisation; this works because
     * that method only returns a static constant, which is already set when the instance field is
     * created.
     */
    private final By COMPATIBILITY_CONTENT_SECTIONS = By.cssSelector(getThisTabContentSectionsSelector());

    private static final String INCOMPATIBLE_PLUGINS_ID = "upm-incompatible-plugins";
    private static final By INCOMPATIBLE_PLUGINS_SECTION = By.id(INCOMPATIBLE_PLUGINS_ID);
    /**
     * Matches the name element inside each plugin div of the incompatible section, while the
     * section locator above is used as the container in Category; the same split applies to the
     * other categories below.
     */
    private static final By INCOMPATIBLE_PLUGINS = By.cssSelector("#" + INCOMPATIBLE_PLUGINS_ID + " div.upm-plugin .upm-plugin-name");

    private static final String NEED_UPDATE_PLUGINS_ID = "upm-need-update-plugins";
    /**
     * Unlike the other categories, this one has only the section locator by id and no plugin-name
     * locator.
     */
    private static final By NEED_UPDATE_PLUGINS = By.id(NEED_UPDATE_PLUGINS_ID);

    private static final String NEED_PRODUCT_UPDATE_PLUGINS_ID = "upm-need-product-update-plugins";
    private static final By NEED_PRODUCT_UPDATE_PLUGINS_SECTION = By.id(NEED_PRODUCT_UPDATE_PLUGINS_ID);
    private static final By NEED_PRODUCT_UPDATE_PLUGINS = By.cssSelector("#" + NEED_PRODUCT_UPDATE_PLUGINS_ID + " div.upm-plugin .upm-plugin-name");

    private static final String COMPATIBLE_PLUGINS_ID = "upm-compatible-plugins";
    private static final By COMPATIBLE_PLUGINS_SECTION = By.id(COMPATIBLE_PLUGINS_ID);
    private static final By COMPATIBLE_PLUGINS = By.cssSelector("#" + COMPATIBLE_PLUGINS_ID + " div.upm-plugin .upm-plugin-name");

    private static final String UNKNOWN_PLUGINS_ID = "upm-unknown-plugins";
    private static final By UNKNOWN_PLUGINS_SECTION = By.id(UNKNOWN_PLUGINS_ID);
    private static final By UNKNOWN_PLUGINS = By.cssSelector("#" + UNKNOWN_PLUGINS_ID + " div.upm-plugin .upm-plugin-name");

    private static final String RECENT_PRODUCT_WARNING_ID = "upm-recent-product-release-container";
    private static final By RECENT_PRODUCT_WARNING = By.id(RECENT_PRODUCT_WARNING_ID);

    /**
     * Used for lookups by the By constants, which, unlike the annotated fields, are not bound
     * automatically.
     */
    @Inject private GlobalElementFinder finder;

    @ElementBy(id = "upm-panel-compatibility")
    private PageElement compatibilityPanel;

    @ElementBy(id = "upm-compatibility-version")
    private SelectElement versionPicker;

    @ElementBy(cssSelector = "#upm-compatibility-form .submit")
    private PageElement checkButton;

    /**
     * The page binder calls this after binding, so a bound instance always has the compatibility
     * panel selected and loaded.
     */
    @WaitUntil
    public void waitUntilTabIsLoaded()
    {
        Poller.waitUntilTrue(selectedAndLoaded(compatibilityPanel));
    }

    public void selectVersion(long buildNumber)
    {
        // The option value is a REST path that embeds the build number; for example, build 6000
        // selects "/upm/rest/plugins/1.0/product-updates/6000/compatibility".
        String value = "/upm/rest/plugins/1.0/product-updates/" + buildNumber + "/compatibility";
        versionPicker.select(Options.value(value));
        checkButton.click();

        // Waits with the dedicated compatibility timeout until any category section is visible, so
        // the getters called afterwards read finished results.
        Poller.waitUntil(anyAreVisible(finder, COMPATIBILITY_CONTENT_SECTIONS), is(true), Waits.COMPATIBILITY_CHECK_LOAD_TIMEOUT);
    }

    @Override
    protected String getThisTabContentSectionsSelector()
    {
        return THIS_TAB_CONTENT_SECTIONS_SELECTOR;
    }

    public Iterable<String> getVisiblePlugins()
    {
        // Uses the superclass's allPlugins locator instead of one category's name locator.
        return getVisibleText(allPlugins, finder);
    }

    public Iterable<String> getVisibleCompatiblePlugins()
    {
        return getVisibleText(COMPATIBLE_PLUGINS, finder);
    }

    public Iterable<String> getVisibleIncompatiblePlugins()
    {
        return getVisibleText(INCOMPATIBLE_PLUGINS, finder);
    }

    public Iterable<String> getVisibleProductUpdatePlugins()
    {
        return getVisibleText(NEED_PRODUCT_UPDATE_PLUGINS, finder);
    }

    public Iterable<String> getVisibleUnknownPlugins()
    {       
        return getVisibleText(UNKNOWN_PLUGINS, finder);
    }

    public boolean isRecentProductWarningDisplayed()
    {
        // Checks the warning container once by its id and returns the result at once, without
        // polling.
        return elementIsPresentAndVisible(finder.find(RECENT_PRODUCT_WARNING));
    }

    public boolean pluginIsDisablable(String pluginKey)
    {
        // A plugin counts as disablable only when its container holds a disable action button.
        return getPluginDisableButton(pluginKey).isPresent();
    }

    public void disable(final String pluginKey)
    {
        // The row element is captured before the click, so the wait afterwards polls that same row
        // until its class attribute contains "disabled".
        final PageElement pluginRow = getPluginRow(pluginKey).element;
        getPluginDisableButton(pluginKey).click();
        Poller.waitUntil(pluginRow.timed().getAttribute("class"), containsString("disabled"));
    }

    public PluginRow getPluginRow(final String pluginKey)
    {
        return new PluginRow(findPluginContainer(pluginKey));
    }

    private PageElement getPluginDisableButton(final String pluginKey)
    {
        return getActionButton(findPluginContainer(pluginKey), DISABLE);
    }

    /**
     * NEED_UPDATE_SECTION uses NEED_UPDATE_PLUGINS, which already locates the section itself by
     * id.
     */
    public static enum Category implements TabCategory
    {
        INCOMPATIBLE_SECTION("incompatible", INCOMPATIBLE_PLUGINS_SECTION),
        NEED_UPDATE_SECTION("need-update", NEED_UPDATE_PLUGINS),
        NEED_PRODUCT_UPDATE_SECTION("need-product-update", NEED_PRODUCT_UPDATE_PLUGINS_SECTION),
        COMPATIBLE_SECTION("compatible", COMPATIBLE_PLUGINS_SECTION),
        UNKNOWN_SECTION("unknown", UNKNOWN_PLUGINS_SECTION);

        private final String optionValue;
        private final By containerSelector;

        private Category(String optionValue, By containerSelector)
        {
            this.optionValue = optionValue;
            this.containerSelector = containerSelector;
        }

        public String getOptionValue()
        {
            return optionValue;
        }

        public By getContainerSelector()
        {
            return containerSelector;
        }
    }

    @Override
    public String getUrl()
    {
        return "/plugins/servlet/upm/check";
    }
}
