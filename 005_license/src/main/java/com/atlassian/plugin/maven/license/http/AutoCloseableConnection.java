package com.atlassian.plugin.maven.license.http;

import java.net.HttpURLConnection;

/**
 * A wrapper around {@link java.net.HttpURLConnection} that implements {@link AutoCloseable}
 * to ensure that the connection is properly closed when it is no longer needed.
 * <p>
 * This class is a record that holds the underlying {@link HttpURLConnection} instance.
 * It provides a way to ensure that resources are released in a functional manner,
 * making it suitable for use in try-with-resources blocks.
 */
public record AutoCloseableConnection(HttpURLConnection connection) implements AutoCloseable {
    @Override
    public void close() {
        // A null connection is allowed, and closing is then a no-op. close declares no checked
        // exception, so try-with-resources needs no catch.
        if (connection != null) {
            connection.disconnect();
        }
    }
}
