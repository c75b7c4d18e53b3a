package com.atlassian.plugin.connect.plugin.storage;

import com.atlassian.plugin.connect.plugin.lifecycle.storage.I18nMessages;

/**
 * Turns stored translatable texts back into the text a descriptor is given.
 */
public class ConnectI18nStorageConverter
{
    public String fromProtobuf(I18nMessages.I18nProperty property)
    {
        return property.getValue();
    }
}
