/*
 * Renders the link of an add-on web item from the request's context. First the module parameters
 * are taken from the render context and reduced to the ones the host permits. Then one of three
 * forms is picked: the add-on URL with its variables filled in, the host context path followed by
 * the filled URL, or the host's module page for this add-on and module. The choice depends on the
 * absolute flag and the URL context, which are fixed when the link is built.
 */
package com.atlassian.plugin.connect.plugin.web.item;

import com.atlassian.plugin.connect.api.web.HostApplicationInfo;
import com.atlassian.plugin.connect.api.web.PluggableParametersExtractor;
import com.atlassian.plugin.connect.api.web.UrlVariableSubstitutor;
import com.atlassian.plugin.connect.api.web.context.ModuleContextFilter;
import com.atlassian.plugin.connect.api.web.iframe.ConnectUriFactory;
import com.atlassian.plugin.connect.modules.beans.AddonUrlContext;
import com.atlassian.plugin.web.WebFragmentHelper;
import com.atlassian.plugin.web.descriptors.WebFragmentModuleDescriptor;
import com.atlassian.plugin.web.model.WebLink;

import java.util.Map;

/**
 * The link of an add-on's web item. An absolute URL is the link itself; a URL relative to the
 * product is a path in the host; any other leads to the host's page for the module, which shows the
 * add-on. The variables of a URL are filled from the module context the host permits.
 */
public class RemoteWebLink implements WebLink
{
    private final WebFragmentModuleDescriptor webFragmentModuleDescriptor;
    private final WebFragmentHelper webFragmentHelper;
    private final HostApplicationInfo hostApplicationInfo;
    private final ConnectUriFactory connectUriFactory;
    private final UrlVariableSubstitutor urlVariableSubstitutor;
    private final PluggableParametersExtractor webFragmentModuleContextExtractor;
    private final ModuleContextFilter moduleContextFilter;
    /**
     * The raw URL, which may contain {variable} placeholders. It is used only in the absolute case
     * and the PRODUCT case.
     */
    private final String url;
    private final String addonKey;
    private final String moduleKey;
    private final boolean absolute;
    private final AddonUrlContext addonUrlContext;
    private final boolean isDialog;

    public RemoteWebLink(WebFragmentModuleDescriptor webFragmentModuleDescriptor, WebFragmentHelper webFragmentHelper,
            HostApplicationInfo hostApplicationInfo, ConnectUriFactory connectUriFactory, UrlVariableSubstitutor urlVariableSubstitutor,
            PluggableParametersExtractor webFragmentModuleContextExtractor, ModuleContextFilter moduleContextFilter,
            String url, String addonKey, String moduleKey, boolean absolute, AddonUrlContext addonUrlContext, boolean isDialog)
    {
        this.webFragmentModuleDescriptor = webFragmentModuleDescriptor;
        this.webFragmentHelper = webFragmentHelper;
        this.hostApplicationInfo = hostApplicationInfo;
        this.connectUriFactory = connectUriFactory;
        this.urlVariableSubstitutor = urlVariableSubstitutor;
        this.webFragmentModuleContextExtractor = webFragmentModuleContextExtractor;
        this.moduleContextFilter = moduleContextFilter;
        this.url = url;
        this.addonKey = addonKey;
        this.moduleKey = moduleKey;
        this.absolute = absolute;
        this.addonUrlContext = addonUrlContext;
        this.isDialog = isDialog;
    }

    @Override
    public String getRenderedUrl(Map<String, Object> context)
    {
        // The context is filtered before any branch runs, so every form of the URL sees only
        // permitted parameters. With the test host's filter, {issue: "A 1", secret: "s"} becomes
        // {issue: "A 1"}.
        Map<String, String> moduleContext = moduleContextFilter.filter(webFragmentModuleContextExtractor.extractParameters(context));
        // The absolute flag is checked before the URL context, so an absolute URL is returned with
        // its variables filled even when the context is PRODUCT.
        if (absolute)
        {
            return urlVariableSubstitutor.replace(url, moduleContext);
        }
        if (addonUrlContext == AddonUrlContext.PRODUCT)
        {
            // Example: url /browse/{issue} with issue I-1 renders as /host/browse/I-1.
            return hostApplicationInfo.getContextPath() + urlVariableSubstitutor.replace(url, moduleContext);
        }
        // The PAGE and ADDON contexts both end here. The stored url is ignored in this case, and
        // the permitted context becomes the query string of the module page.
        return connectUriFactory.createConnectAddonServletUri(addonKey, moduleKey, isDialog, moduleContext);
    }
}
