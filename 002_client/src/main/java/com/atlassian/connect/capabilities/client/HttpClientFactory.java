package com.atlassian.connect.capabilities.client;

import org.apache.http.client.HttpClient;

/**
 * Factory definition for the {@link HttpClient} implementation.
 */
public interface HttpClientFactory {

    /**
     * Creates a new {@link HttpClient} instance.
     */
    HttpClient createHttpClient();
}
