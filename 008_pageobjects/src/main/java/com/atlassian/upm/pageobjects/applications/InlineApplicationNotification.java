/*
 * Wraps one inline notification and keeps only its content child for reading text. The enum lists
 * the notification kinds and the CSS class that marks each one.
 */
package com.atlassian.upm.pageobjects.applications;

import com.atlassian.pageobjects.elements.PageElement;

import org.openqa.selenium.By;

public class InlineApplicationNotification
{
    public enum Type
    {
        EVALUATION("evaluation-notification"),
        RENEW("renew-notification"),
        RENEW_TO_UPDATE("renew-to-update-notification"),
        UPGRADE("upgrade-notification"),
        UPDATE("update-notification"),
        UNLICENSED("unlicensed-notification"),
        UNINSTALLED("licensed-but-not-installed-notification");
        
        /**
         * Package-visible so InstalledApplication can build class selectors from it to find or
         * test for a notification of this kind.
         */
        final String cssClass;
        
        private Type(String cssClass)
        {
            this.cssClass = cssClass;
        }
    }
    
    
    private final PageElement content;
    
    public InlineApplicationNotification(PageElement notification)
    {
        // Narrows to the notification-content child, so getText returns that part alone.
        this.content = notification.find(By.className("notification-content"));
    }

    public String getText()
    {
        return content.getText();
    }
}
