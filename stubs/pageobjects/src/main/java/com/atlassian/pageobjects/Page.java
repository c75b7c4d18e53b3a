// Replacement for the page-object framework's Page (library not served by Maven Central).
package com.atlassian.pageobjects;

/** A page that can be navigated to: its URL, relative to the base URL of the product. */
public interface Page
{
    String getUrl();
}
