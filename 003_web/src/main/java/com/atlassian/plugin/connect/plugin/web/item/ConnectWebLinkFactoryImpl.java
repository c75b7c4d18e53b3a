/*
 * Builds the web links that Connect web items render, one RemoteWebLink per call. Spring
 * constructs the single instance with the host services it needs, and createLink hands those
 * shared services to the link together with the caller's per-item values: descriptor, URL, add-on
 * and module keys, the absolute flag, URL context and dialog flag.
 */
package com.atlassian.plugin.connect.plugin.web.item;

import com.atlassian.plugin.connect.api.web.ConnectWebLinkFactory;
import com.atlassian.plugin.connect.api.web.HostApplicationInfo;
import com.atlassian.plugin.connect.api.web.PluggableParametersExtractor;
import com.atlassian.plugin.connect.api.web.UrlVariableSubstitutor;
import com.atlassian.plugin.connect.api.web.context.ModuleContextFilter;
import com.atlassian.plugin.connect.api.web.iframe.ConnectUriFactory;
import com.atlassian.plugin.connect.modules.beans.AddonUrlContext;
import com.atlassian.plugin.web.WebFragmentHelper;
import com.atlassian.plugin.web.WebInterfaceManager;
import com.atlassian.plugin.web.descriptors.WebFragmentModuleDescriptor;
import com.atlassian.plugin.web.model.WebLink;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ConnectWebLinkFactoryImpl implements ConnectWebLinkFactory
{
    private final WebFragmentHelper webFragmentHelper;
    private final ConnectUriFactory connectUriFactory;
    private final UrlVariableSubstitutor urlVariableSubstitutor;
    private final PluggableParametersExtractor webFragmentModuleContextExtractor;
    private final ModuleContextFilter moduleContextFilter;
    private final HostApplicationInfo hostApplicationInfo;

    @Autowired
    public ConnectWebLinkFactoryImpl(WebInterfaceManager webInterfaceManager,
            ConnectUriFactory connectUriFactory,
            HostApplicationInfo hostApplicationInfo,
            UrlVariableSubstitutor urlVariableSubstitutor,
            PluggableParametersExtractor webFragmentModuleContextExtractor,
            ModuleContextFilter moduleContextFilter)
    {
        // The helper is fetched from the web interface manager once, at construction, and the same
        // instance is handed to every link this factory creates.
        this.webFragmentHelper = webInterfaceManager.getWebFragmentHelper();
        this.hostApplicationInfo = hostApplicationInfo;
        this.connectUriFactory = connectUriFactory;
        this.urlVariableSubstitutor = urlVariableSubstitutor;
        this.webFragmentModuleContextExtractor = webFragmentModuleContextExtractor;
        this.moduleContextFilter = moduleContextFilter;
    }
    
    @Override
    public WebLink createLink(WebFragmentModuleDescriptor webFragmentModuleDescriptor, String url, String addonKey, String moduleKey, boolean absolute, AddonUrlContext addonUrlContext, boolean isDialog)
    {
        // Every call builds a new link that carries the six shared services plus the seven call
        // arguments. The factory keeps no per-link state, so repeated calls with the same
        // arguments give separate but equivalent links.
        return new RemoteWebLink(webFragmentModuleDescriptor, webFragmentHelper, hostApplicationInfo, connectUriFactory, urlVariableSubstitutor,
                webFragmentModuleContextExtractor, moduleContextFilter, url, addonKey, moduleKey, absolute, addonUrlContext, isDialog);
    }
}
