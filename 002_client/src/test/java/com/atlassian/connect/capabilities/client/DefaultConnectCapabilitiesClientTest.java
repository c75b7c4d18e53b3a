/*
 * Runs the real client against an in-process HTTP server on the loopback address, so requests go
 * over actual sockets. The server is started once for the class and serves three fixed paths: a
 * capabilities document, a capability set and a 404. Each test instance builds its own client from
 * the default factory.
 */
package com.atlassian.connect.capabilities.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.http.impl.client.BasicResponseHandler;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DefaultConnectCapabilitiesClientTest {

    private static HttpServer server;
    private static String base;
    private final ConnectCapabilitiesClient client = new DefaultConnectCapabilitiesClient(new DefaultHttpClientFactory());

    @BeforeAll
    static void start() throws Exception {
        // Port 0 asks the system for a free port; the actual port is read back to build base
        // before any handler is registered, because the /app body embeds base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        serve("/app", 200, "{\"key\":\"app\",\"buildDate\":\"2024-05-01T10:00:00Z\",\"links\":{\"self\":\"" + base
                + "/app\"},\"capabilities\":{\"nav\":\"" + base + "/nav\"}}");
        serve("/nav", 200, "[\"home\"]");
        serve("/gone", 404, "no");
        server.start();
    }

    /**
     * Each handler sends a fixed-length body with the given status, then closes the exchange,
     * which ends the response.
     */
    private static void serve(String path, int status, String body) {
        server.createContext(path, exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    @Test
    void readsCapabilitiesAndFetchesACapabilitySet() {
        RemoteApplicationWithCapabilities app = client.getCapabilities(base + "/app");
        assertEquals("app", app.getKey());
        // isEqual compares instants only, so the zone the parser attached to the result does not
        // affect the check.
        assertTrue(app.getBuildDate().isEqual(new DateTime(2024, 5, 1, 10, 0, DateTimeZone.UTC)));
        assertEquals(Map.of("self", base + "/app"), app.getLinks());
        assertTrue(app.hasCapability("nav"));
        assertEquals(base + "/nav", app.getCapabilityUrl("nav"));
        assertEquals("[\"home\"]", client.getCapabilitySet(app, "nav", new BasicResponseHandler()));
    }

    @Test
    void rejectsAnAnswerOtherThan200AndACapabilityTheApplicationLacks() {
        assertThrows(IllegalStateException.class, () -> client.getCapabilities(base + "/gone"));
        RemoteApplicationWithCapabilities app = client.getCapabilities(base + "/app");
        assertFalse(app.hasCapability("macros"));
        // No request is made for this call: the client rejects the unknown capability from the
        // already parsed document.
        assertThrows(IllegalArgumentException.class, () -> client.getCapabilitySet(app, "macros", new BasicResponseHandler()));
    }
}
