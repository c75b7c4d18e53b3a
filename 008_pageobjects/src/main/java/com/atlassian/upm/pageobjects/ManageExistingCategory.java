/*
 * Categories of the manage tab's dropdown, each carrying the string its select option is
 * identified by, e.g. USER_INSTALLED is user-installed.
 */
package com.atlassian.upm.pageobjects;

/**
 * The categories of the manage tab's dropdown.
 */
public enum ManageExistingCategory implements FancySelect.SelectOption
{
    USER_INSTALLED("user-installed"),
    SYSTEM("system"),
    ALL("all");

    private final String optionValue;

    ManageExistingCategory(String optionValue)
    {
        this.optionValue = optionValue;
    }

    public String getOptionValue()
    {
        return optionValue;
    }
}
