/*
 * Fetches an application's capabilities document, then the capability sets it links to, over one
 * HTTP client built once from the factory. getCapabilities parses the document into
 * RemoteApplicationWithCapabilitiesImpl, and getCapabilitySet looks up a URL in that parsed
 * document and hands the response to the caller's handler. Both go through execute, so an
 * IOException from a request reaches callers as UncheckedIOException.
 */
package com.atlassian.connect.capabilities.client;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;

/**
 * Reads the capabilities document served at the application's base URL, then fetches capability
 * sets from the URLs it names.
 */
public class DefaultConnectCapabilitiesClient implements ConnectCapabilitiesClient {

    /**
     * One mapper serves every call; an ObjectMapper may be shared across threads once configured,
     * and this one is never reconfigured.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final HttpClient httpClient;

    public DefaultConnectCapabilitiesClient(HttpClientFactory httpClientFactory) {
        this.httpClient = httpClientFactory.createHttpClient();
    }

    @Override
    public RemoteApplicationWithCapabilities getCapabilities(String applicationBaseUrl) {
        HttpGet get = new HttpGet(applicationBaseUrl);
        get.setHeader("Accept", "application/json");
        // Anything but 200 is rejected before the body is parsed, so an error page never reaches
        // the mapper; the test expects a 404 to surface as IllegalStateException.
        return execute(get, new EntityEatingResponseHandler<>(response -> {
            int status = response.getStatusLine().getStatusCode();
            if (status != HttpStatus.SC_OK) {
                throw new IllegalStateException("Capabilities of " + applicationBaseUrl + " answered " + response.getStatusLine());
            }
            return MAPPER.readValue(response.getEntity().getContent(), RemoteApplicationWithCapabilitiesImpl.class);
        }));
    }

    @Override
    public <T> T getCapabilitySet(RemoteApplicationWithCapabilities application, String capabilitySet,
                                  ResponseHandler<T> handler) {
        String url = application.getCapabilityUrl(capabilitySet);
        // Checked before any request is sent, so an absent capability fails with
        // IllegalArgumentException and costs no round trip.
        Preconditions.checkArgument(url != null, "Application %s has no capability %s", application.getKey(), capabilitySet);
        return execute(new HttpGet(url), new EntityEatingResponseHandler<>(handler));
    }

    private <T> T execute(HttpGet get, ResponseHandler<T> handler) {
        try {
            return httpClient.execute(get, handler);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
