package com.atlassian.plugin.connect.spi.lifecycle;

import com.atlassian.plugin.ModuleDescriptor;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * Reads the stored records of one module type and rebuilds a descriptor for each. The stored data of
 * an add-on may be several serialized collections written one after another; they are read as one.
 *
 * @param <I> the stored record type
 * @param <D> the descriptor type rebuilt from a record
 * @param <M> the module type of those descriptors
 */
public abstract class ConcatenatingConnectPluginModuleDeserializer<I, D extends ModuleDescriptor<?>, M>
{
    /** The module type id the stored data is filed under, e.g. {@code core:web-item}. */
    public abstract String getId();

    public abstract Class<D> getDeserializedModuleDescriptorClass();

    public abstract Class<? extends M> getDeserializedModuleClass();

    public abstract List<I> deserialize(InputStream combinedData) throws ConnectPluginModuleDeserializationFailure;

    public abstract D createModuleDescriptorFrom(Supplier<String> addonKey, Supplier<String> pluginModuleKey, I intermediate);

    /**
     * Reads all records in the stream and turns each into a descriptor. The plugin module key of a
     * record is the add-on key, the module type (the id without its prefix) and the record's
     * position counted from 1, e.g. {@code my-addon__web-item-2}.
     */
    public List<D> createModuleDescriptors(String addonKey, InputStream combinedData)
            throws ConnectPluginModuleDeserializationFailure
    {
        List<I> records = deserialize(combinedData);
        String moduleType = getId().substring(getId().indexOf(':') + 1);
        List<D> descriptors = new ArrayList<>(records.size());
        for (int i = 0; i < records.size(); i++)
        {
            String pluginModuleKey = addonKey + "__" + moduleType + "-" + (i + 1);
            descriptors.add(createModuleDescriptorFrom(() -> addonKey, () -> pluginModuleKey, records.get(i)));
        }
        return descriptors;
    }
}
