/*
 * Holds one application's capabilities document as Jackson reads it: key and build date are
 * required, and the two name-to-URL maps are optional. The constructor validates and copies once,
 * so every getter just returns a field. getCapabilityUrl returns null for an absent name, and the
 * client checks for that null before fetching a capability set.
 */
package com.atlassian.connect.capabilities.client;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joda.time.DateTime;

/**
 * The capabilities document of an application:
 * {@code {"key": ..., "buildDate": ISO-8601, "links": {name: url}, "capabilities": {name: url}}}.
 */
public class RemoteApplicationWithCapabilitiesImpl implements RemoteApplicationWithCapabilities {

    private final String key;
    private final DateTime buildDate;
    private final Map<String, String> links;
    private final Map<String, String> capabilities;

    @JsonCreator
    public RemoteApplicationWithCapabilitiesImpl(@JsonProperty("key") String key,
                                                 @JsonProperty("buildDate") String buildDate,
                                                 @JsonProperty("links") Map<String, String> links,
                                                 @JsonProperty("capabilities") Map<String, String> capabilities) {
        // checkNotNull throws NullPointerException with the field name as its message when the
        // document lacks the value.
        this.key = Preconditions.checkNotNull(key, "key");
        // The text is parsed as ISO-8601 into a Joda DateTime; a missing value fails before
        // parsing is tried.
        this.buildDate = DateTime.parse(Preconditions.checkNotNull(buildDate, "buildDate"));
        // A missing map becomes empty rather than null, so hasCapabilities and getCapabilityUrl
        // need no null check; the immutable copy also detaches the field from the caller's map.
        this.links = links == null ? ImmutableMap.of() : ImmutableMap.copyOf(links);
        this.capabilities = capabilities == null ? ImmutableMap.of() : ImmutableMap.copyOf(capabilities);
    }

    @Nonnull
    @Override
    public String getKey() {
        return key;
    }

    @Nonnull
    @Override
    public DateTime getBuildDate() {
        return buildDate;
    }

    @Override
    public Map<String, String> getLinks() {
        return links;
    }

    @Override
    public boolean hasCapabilities() {
        return !capabilities.isEmpty();
    }

    @Override
    public boolean hasCapability(String capabilityKey) {
        return capabilities.containsKey(capabilityKey);
    }

    @Nullable
    @Override
    public String getCapabilityUrl(String capabilityKey) {
        return capabilities.get(capabilityKey);
    }

    @Nonnull
    @Override
    public Map<String, String> getCapabilities() {
        return capabilities;
    }
}
