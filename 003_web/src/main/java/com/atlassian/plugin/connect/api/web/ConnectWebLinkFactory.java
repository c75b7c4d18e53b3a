/*
 * Declares the one step that turns a web fragment descriptor and an add-on's URL, keys and URL
 * context into a WebLink, for relative or absolute use and for dialogs.
 */
package com.atlassian.plugin.connect.api.web;

import com.atlassian.plugin.connect.modules.beans.AddonUrlContext;
import com.atlassian.plugin.web.descriptors.WebFragmentModuleDescriptor;
import com.atlassian.plugin.web.model.WebLink;

/**
 * Builds the link of an add-on's web item.
 */
public interface ConnectWebLinkFactory
{
    WebLink createLink(WebFragmentModuleDescriptor webFragmentModuleDescriptor, String url, String addonKey, String moduleKey,
            boolean absolute, AddonUrlContext addonUrlContext, boolean isDialog);
}
