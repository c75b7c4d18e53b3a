package com.atlassian.connect.capabilities.client;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * Creates {@link HttpClient}s with the system properties applied (proxy, timeouts, TLS).
 */
public class DefaultHttpClientFactory implements HttpClientFactory {

    @Override
    public HttpClient createHttpClient() {
        return HttpClients.createSystem();
    }
}
