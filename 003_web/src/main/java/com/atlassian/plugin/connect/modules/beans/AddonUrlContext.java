package com.atlassian.plugin.connect.modules.beans;

/**
 * What the relative URL of a web item is relative to.
 */
public enum AddonUrlContext
{
    /** A page of the host showing the add-on's module. */
    PAGE,
    /** The add-on itself; the host's page for the module shows it. */
    ADDON,
    /** The host product: the URL is a path in the host. */
    PRODUCT
}
