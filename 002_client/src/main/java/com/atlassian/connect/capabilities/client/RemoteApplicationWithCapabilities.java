/*
 * Describes a remote application by its key, build date and links, plus a map from capability keys
 * to URLs that can be queried whole or per key.
 */
package com.atlassian.connect.capabilities.client;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joda.time.DateTime;

public interface RemoteApplicationWithCapabilities {

    @Nonnull
    String getKey();

    @Nonnull
    DateTime getBuildDate();

    Map<String, String> getLinks();

    boolean hasCapabilities();

    boolean hasCapability(String capabilityKey);

    @Nullable
    String getCapabilityUrl(String capabilityKey);

    @Nonnull
    Map<String, String> getCapabilities();
}
