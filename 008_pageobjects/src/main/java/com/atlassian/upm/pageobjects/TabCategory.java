package com.atlassian.upm.pageobjects;

/**
 * A category a tab's dropdown can show.
 */
public interface TabCategory extends FancySelect.SelectOption
{
}
