/*
 * Wraps one available-application entry and reads its name, logo URL, description and learn-more
 * link, or presses its try button. Every lookup searches only inside the wrapped element, so two
 * entries on the same page never read each other's parts.
 */
package com.atlassian.upm.pageobjects.applications;

import com.atlassian.pageobjects.elements.PageElement;

import org.openqa.selenium.By;

public class AvailableApplication
{
    /**
     * Shared by clickTryButton and hasTryButton so that the click and the presence check always
     * target the same element.
     */
    private static final By TRY_BUTTON = By.className("try");
    private static final By LEARN_MORE_LINK = By.className("learn-more");

    private final PageElement application;

    public AvailableApplication(PageElement application)
    {
        this.application = application;
    }

    public String getApplicationName()
    {
        return application.find(By.className("application-name")).getText();
    }

    public String getApplicationTitleLogoUrl()
    {
        return application.find(By.cssSelector(".application-name img")).getAttribute("src");
    }

    public String getApplicationDescription()
    {
        return application.find(By.className("application-description")).getText();
    }

    public void clickTryButton()
    {
        application.find(TRY_BUTTON).click();
    }

    public boolean hasTryButton()
    {
        return application.find(TRY_BUTTON).isPresent();
    }
    
    public boolean hasLearnMoreLink()
    {
        return application.find(LEARN_MORE_LINK).isPresent();
    }
    
    /**
     * Reads the href of whatever the search returns, so call hasLearnMoreLink first when an entry
     * may have no learn-more link.
     */
    public String getLearnMoreUri()
    {
        return application.find(LEARN_MORE_LINK).getAttribute("href");
    }
}
