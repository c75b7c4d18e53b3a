package com.atlassian.plugin.connect.api.web.page;

/**
 * Names the add-on module that serves as an add-on's configure or post-install page.
 */
public class UpmPageMetadata
{
    private final String addonKey;
    private final String moduleKey;

    public UpmPageMetadata(String addonKey, String moduleKey)
    {
        this.addonKey = addonKey;
        this.moduleKey = moduleKey;
    }

    public String getAddonKey()
    {
        return addonKey;
    }

    public String getModuleKey()
    {
        return moduleKey;
    }
}
