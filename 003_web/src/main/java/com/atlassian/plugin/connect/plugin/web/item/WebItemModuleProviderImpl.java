package com.atlassian.plugin.connect.plugin.web.item;

import com.atlassian.plugin.connect.modules.beans.AddonUrlContext;
import com.atlassian.plugin.connect.plugin.lifecycle.storage.WebFragmentMessages;
import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;

/**
 * Web item modules of add-ons.
 */
public class WebItemModuleProviderImpl
{
    /** Each URL context and the value it is stored as; one-to-one, so it reads back both ways. */
    public static final BiMap<AddonUrlContext, WebFragmentMessages.AddonUrlContext> ADD_ON_URL_CONTEXT_MAP = ImmutableBiMap.of(
            AddonUrlContext.PAGE, WebFragmentMessages.AddonUrlContext.PAGE,
            AddonUrlContext.ADDON, WebFragmentMessages.AddonUrlContext.ADDON,
            AddonUrlContext.PRODUCT, WebFragmentMessages.AddonUrlContext.PRODUCT);
}
