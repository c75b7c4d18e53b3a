/*
 * Base page object for one tab of the plugin manager at /plugins/servlet/upm. Subclasses name the
 * tab's content sections, and plugin lookups are scoped to them. Uploads are tracked through the
 * shared TraceContext: a checkpoint is taken before acting, and the wait looks only at trace
 * events after it.
 */
package com.atlassian.upm.pageobjects;

import com.atlassian.pageobjects.Page;
import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementFinder;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;
import com.atlassian.upm.test.TestPlugins;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.openqa.selenium.By;

/**
 * A tab of the plugin manager; its plugin entries lie in the sections named by the tab's selector.
 */
public abstract class UPMPage implements Page
{
    /**
     * Built during construction, so the subclass's selector method runs before the subclass's own
     * fields are set.
     */
    protected final By allPlugins = By.cssSelector(getThisTabContentSectionsSelector() + " div.upm-plugin .upm-plugin-name");

    @Inject
    private PageBinder binder;
    @Inject
    private PageElementFinder finder;
    @Inject
    private TraceContext traceContext;

    public String getUrl()
    {
        return "/plugins/servlet/upm";
    }

    protected abstract String getThisTabContentSectionsSelector();

    /**
     * Uses the finder passed in, not the injected one; hidden matches are skipped, and with no
     * visible match the list is empty.
     */
    protected Iterable<String> getVisibleText(By locator, PageElementFinder finder)
    {
        List<String> texts = new ArrayList<String>();
        for (PageElement element : finder.findAll(locator))
        {
            if (element.isVisible())
            {
                texts.add(element.getText());
            }
        }
        return texts;
    }

    protected boolean isVisible(By locator)
    {
        return Waits.elementIsPresentAndVisible(finder.find(locator));
    }

    protected PageElement findPluginContainer(String pluginKey)
    {
        // Descendant selector: the tab's sections followed by div.upm-plugin[data-key="..."].
        return finder.find(By.cssSelector(getThisTabContentSectionsSelector() + " " + WebElements.pluginSelector(pluginKey)));
    }

    protected void waitForSafeModeChanged(Tracer tracer)
    {
        traceContext.waitFor(tracer, "safe-mode-changed", TimeoutType.PAGE_LOAD);
    }

    public void uninstallPlugin(TestPlugins plugin)
    {
        binder.bind(InstalledPlugin.class, findPluginContainer(plugin.getKey())).uninstall();
    }

    public void uploadPlugin(URI uri)
    {
        // Taken before the click, so any outcome event from this upload lies after the tracer's
        // position.
        Tracer tracer = traceContext.checkpoint();
        finder.find(By.id("upm-upload")).click();
        binder.bind(UploadPluginDialog.class).uploadFromUri(uri);
        // Returns on whichever outcome event appears first, within 60 seconds.
        traceContext.waitForAnyOf(tracer, Waits.PLUGIN_INSTALL_TIMEOUT,
                "install-result-dialog", "addon-inline-message", "top-level-message", "requires-refresh-after-install");
    }
}
