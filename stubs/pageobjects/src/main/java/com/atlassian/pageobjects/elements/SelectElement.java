// Replacement for the page-object framework's SelectElement (library not served by Maven Central).
package com.atlassian.pageobjects.elements;

/** A native select box. */
public interface SelectElement extends PageElement
{
    SelectElement select(Options.Option option);
}
