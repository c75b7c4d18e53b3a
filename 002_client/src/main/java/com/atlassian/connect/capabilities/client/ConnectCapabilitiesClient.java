package com.atlassian.connect.capabilities.client;

import org.apache.http.client.ResponseHandler;

/**
 * The capability set is fetched in two steps: the application returned by getCapabilities is
 * passed to getCapabilitySet, and the handler decides how that response becomes the result.
 */
public interface ConnectCapabilitiesClient {

    /**
     * @param applicationBaseUrl the base URL of the Atlassian Connect application
     * @return the {@link RemoteApplicationWithCapabilities} for the given base url
     */
    RemoteApplicationWithCapabilities getCapabilities(String applicationBaseUrl);

    /**
     * @param application   the Atlassian Connect application to fetch the capability set from
     * @param capabilitySet the capability identifier
     * @param handler       the handler applied to the capability set response
     * @param <T>           the return type of the {@code handler}
     * @return the result of the {@code handler}
     */
    <T> T getCapabilitySet(RemoteApplicationWithCapabilities application, String capabilitySet,
                           ResponseHandler<T> handler);
}
