/*
 * Wraps one plugin's license-details element to read its license key, info and status texts and
 * the submit button's state, and to submit a new key. submitLicenseForm types the key, submits,
 * waits for the truncated license view, expands it, and checks that the raw text matches what was
 * typed.
 */
package com.atlassian.upm.pageobjects;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;

import com.google.common.base.Strings;

import org.openqa.selenium.By;

public class PluginLicenseDetails
{
    private final PageElement licenseDetails;

    private static final By TRUNCATED_LICENSE = By.className("upm-plugin-license-truncated");
    private static final By LICENSE_RAW = By.className("upm-plugin-license-raw");

    public PluginLicenseDetails(PageElement licenseDetails)
    {
        this.licenseDetails = licenseDetails;
    }

    public String getLicenseKey()
    {
        return getLicenseTextarea().getAttribute("value");
    }

    public PageElement getLicenseTextarea()
    {
        return licenseDetails.find(By.tagName("textarea"));
    }

    public String getLicenseInfo()
    {
        return licenseDetails.find(By.className("upm-plugin-license-info"))
                .getText();
    }

    public String getLicenseStatus()
    {
        return licenseDetails.find(By.className("upm-plugin-license-status"))
                .getText();
    }
    
    public void submitLicenseForm(String license)
    {
        getLicenseTextarea().type(license);
        licenseDetails.find(By.cssSelector("input.submit")).click();
        
        // Waiting for the truncated element to become visible is what marks the submission as
        // rendered, and the click below needs the element to be shown.
        Poller.waitUntilTrue(licenseDetails.find(TRUNCATED_LICENSE).timed().isVisible());
        licenseDetails.find(TRUNCATED_LICENSE).click();

        // Each newline in the typed key counts as a space here, so the input "AAA\nBBB" matches
        // the raw text "AAA BBB"; any other difference throws.
        if (!licenseDetails.find(LICENSE_RAW).getText().equals(license.replace("\n", " ")))
        {
            throw new RuntimeException("Expected and actual license keys don't match");
        }
    }

    public boolean isSubmitButtonDisabled()
    {
        // The button counts as disabled only when its disabled attribute is non-null and
        // non-empty.
        return !Strings.isNullOrEmpty(licenseDetails.find(By.cssSelector("input.submit")).getAttribute("disabled"));
    }
}
