package com.atlassian.upm.pageobjects;

/**
 * The actions a plugin entry offers as buttons.
 */
public enum PluginAction
{
    DISABLE, ENABLE, BUY, REQUEST_UPDATE, UNINSTALL
}
