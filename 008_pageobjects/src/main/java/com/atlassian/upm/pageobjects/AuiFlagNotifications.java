/*
 * Finds every flag in the page's flag container and wraps each element in a FlagNotification that
 * reads its text on demand.
 */
package com.atlassian.upm.pageobjects;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementFinder;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.openqa.selenium.By;

/**
 * The flag notifications shown at the top of the page.
 */
public class AuiFlagNotifications
{
    private static final By FLAGS = By.cssSelector("#aui-flag-container .aui-flag");

    @Inject
    private PageElementFinder finder;

    public Iterable<FlagNotification> getFlags()
    {
        List<FlagNotification> flags = new ArrayList<FlagNotification>();
        // The list is a snapshot: flags that appear later need another call, while each wrapped
        // element still reads live.
        for (PageElement flag : finder.findAll(FLAGS))
        {
            flags.add(new FlagNotification(flag));
        }
        return flags;
    }

    public static class FlagNotification
    {
        private final PageElement flag;

        FlagNotification(PageElement flag)
        {
            this.flag = flag;
        }

        public String getText()
        {
            // Returns whatever the element shows at call time.
            return flag.getText();
        }
    }
}
