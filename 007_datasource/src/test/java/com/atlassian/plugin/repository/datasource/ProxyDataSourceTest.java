/*
 * Tests ProxyDataSource against an in-process HTTP server that records every exchange and serves
 * one fixed shuttle XML. Each test points a data source at it, with a repository manager reporting
 * build 200. The tests check request URLs, parsing, caching, plugin filtering by build, binary
 * rewriting, failures and proxy use. Proxy settings are JVM-wide system properties, so teardown
 * clears them.
 */
package com.atlassian.plugin.repository.datasource;

import static org.junit.jupiter.api.Assertions.*;

import com.atlassian.plugin.repository.DefaultRepositoryManager;
import com.atlassian.plugin.repository.DefaultSystemConfiguration;
import com.atlassian.plugin.repository.model.RepositoryException;
import com.atlassian.plugin.repository.model.RepositoryPlugin;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ProxyDataSourceTest {
    /**
     * Element names are fully qualified model class names.
     */
    private static final String M = "com.atlassian.plugin.repository.model.";
    /**
     * Every exchange in order, including 407 challenges, so tests can count fetches and inspect
     * URIs and headers.
     */
    private final List<HttpExchange> requests = new ArrayList<>();
    private HttpServer server;
    /**
     * Tests set this to 404, 401 or 500 to fail downloads; the body is still sent.
     */
    private int status = 200;
    private String base;

    @BeforeEach
    void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            requests.add(ex);
            // With a proxy realm set, a request lacking Proxy-Authorization gets a 407 Basic
            // challenge and has to be repeated with credentials.
            if (System.getProperty("http.proxyRealm") != null && ex.getRequestHeaders().getFirst("Proxy-Authorization") == null) {
                ex.getResponseHeaders().add("Proxy-Authenticate", "Basic realm=\"repo\"");
                ex.sendResponseHeaders(407, -1);
            } else {
                byte[] body = shuttle().getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(status, body.length);
                ex.getResponseBody().write(body);
            }
            ex.close();
        });
        server.start();
        // Port 0 above lets the system choose a free port, which is read back here.
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/shuttle";
    }

    @AfterEach
    void stop() {
        server.stop(0);
        // Clears proxyHost, proxyPort, proxyRealm, proxyUser and proxyPass.
        for (String p : new String[] {"Host", "Port", "Realm", "User", "Pass"}) System.clearProperty("http.proxy" + p);
        System.clearProperty("http.nonProxyHosts");
    }

    private static String product(int build, String version) {
        return "<" + M + "RepositoryProduct><build>" + build + "</build><version>" + version + "</version></" + M + "RepositoryProduct>";
    }

    private static String version(int build, int min, int max, String broken) {
        // The binary is padded with spaces, which the rewrite test shows are trimmed; broken holds
        // int elements.
        return "<" + M + "RepositoryPlugin_-Version><build>" + build + "</build><binary> http://bin/" + build + ".jar </binary><minBuild>" + min
                + "</minBuild><maxBuild>" + max + "</maxBuild><brokenBuilds>" + broken + "</brokenBuilds></" + M + "RepositoryPlugin_-Version>";
    }

    private static String plugin(String key, String versions) {
        // RepositoryPlugin has no description field, so the parse ignores it.
        return "<" + M + "RepositoryPlugin><key>" + key + "</key><description>unread</description><versions>" + versions + "</versions></" + M + "RepositoryPlugin>";
    }

    /**
     * At build 200: works (100-200) works; untested (0-100) is out of range but not broken; broken
     * is broken at 200; second has version 4 broken but version 5 (200-300) working.
     */
    private static String shuttle() {
        String b200 = "<int>200</int>";
        return "<" + M + "RepositoryShuttle><productName>Wiki</productName><products>" + product(100, "1.0") + product(200, "2.0")
                + "</products><latestProduct><build>200</build></latestProduct><rootCategory/><plugins>"
                + plugin("works", version(1, 100, 200, ""))
                + plugin("untested", version(2, 0, 100, ""))
                + plugin("broken", version(3, 100, 300, b200))
                + plugin("second", version(4, 100, 300, b200) + version(5, 200, 300, ""))
                + "</plugins></" + M + "RepositoryShuttle>";
    }

    private ProxyDataSource dataSource(String url) {
        ProxyDataSource ds = new ProxyDataSource(url);
        // Its "200" is the buildNumber sent with the current-build fetch.
        ds.setRepositoryManager(new DefaultRepositoryManager("200"));
        return ds;
    }

    private static List<String> keys(Collection plugins) {
        return ((Collection<RepositoryPlugin>) plugins).stream().map(RepositoryPlugin::getKey).collect(Collectors.toList());
    }

    @Test
    void fetchesShuttleForCurrentBuildAndAllPluginsApart() throws Exception {
        ProxyDataSource ds = dataSource(base + "?k=v");
        // No fetch happens until a getter needs data.
        assertEquals("fresh", ds.getDataSourceState());
        assertEquals("Wiki", ds.getProductName());
        // The existing query is kept and the parameters follow it, with os taken from os.arch.
        assertEquals("/shuttle?k=v&decorator=none&buildNumber=200&repoClientVer=1.0-SNAPSHOT&os=" + URLEncoder.encode(System.getProperty("os.arch"))
                + "&javaVer=" + URLEncoder.encode(System.getProperty("java.version")) + "&javaVendor=" + URLEncoder.encode(System.getProperty("java.vendor")),
                requests.get(0).getRequestURI().toString());
        assertEquals("2.0", ds.getProduct(200).getVersion());
        assertNull(ds.getProduct(300));
        assertEquals(2, ds.getAllProducts().size());
        assertEquals(200, ds.getLatestProduct().getBuild());
        assertNotNull(ds.getRootCategory());
        assertEquals("ready", ds.getDataSourceState());
        // All the product getters were served by that one fetch.
        assertEquals(1, requests.size());

        assertEquals(4, ds.getAllPlugins().size());
        // The full plugin list is a second fetch, sent with buildNumber=-1.
        assertTrue(requests.get(1).getRequestURI().getQuery().contains("buildNumber=-1&"));
        ds.getAllPlugins();
        ds.getProductName();
        // Both shuttles stay cached.
        assertEquals(2, requests.size());

        ds.clearCache();
        assertEquals("fresh", ds.getDataSourceState());
        ds.startCaching();
        // startCaching refetches exactly once.
        assertEquals(3, requests.size());
    }

    @Test
    void filtersPluginsByBuild() throws Exception {
        ProxyDataSource ds = dataSource(base);
        // Only plugins with a version in range and not broken at 200 remain; second qualifies
        // through version 5.
        assertEquals(List.of("works", "second"), keys(ds.getPlugins(200, true)));
        // Without that requirement, only plugins broken at the build drop out.
        assertEquals(List.of("works", "untested", "second"), keys(ds.getPlugins(200, false)));
        // Nothing is broken at 100, so all four return in shuttle order.
        assertEquals(List.of("works", "untested", "broken", "second"), keys(ds.getPlugins(100, false)));
    }

    @Test
    void rewritesBinariesThroughDownloadProxy() throws Exception {
        ProxyDataSource ds = dataSource(base);
        ds.setSystemConfiguration(new DefaultSystemConfiguration("http://dl/get/"));
        RepositoryPlugin works = (RepositoryPlugin) ds.getPlugins(200, true).iterator().next();
        // The trailing slash is dropped; the key, the version build and the trimmed, URL-encoded
        // binary become parameters.
        assertEquals("http://dl/get?key=works&build=1&target=http%3A%2F%2Fbin%2F1.jar",
                ((RepositoryPlugin.Version) works.getVersions().get(0)).getBinary());
    }

    @Test
    void failedDownloadsThrowAndMarkFailed() {
        for (int code : new int[] {404, 401, 500}) {
            status = code;
            ProxyDataSource ds = dataSource(base);
            RepositoryException e = assertThrows(RepositoryException.class, ds::getProductName);
            // Each code has its own prefix, followed by the full request URL.
            String expected = code == 404 ? "File Not Found: " : code == 401 ? "Unauthorized: " : "Status code [500] returned while downloading: ";
            assertTrue(e.getMessage().startsWith(expected + base + "?decorator=none"), e.getMessage());
            assertEquals("failed", ds.getDataSourceState());
        }
    }

    @Test
    void goesThroughHttpProxyWithCredentialsUnlessHostIsExcluded() throws Exception {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "1");
        System.setProperty("http.nonProxyHosts", "localhost|127.0.*");
        assertEquals("Wiki", dataSource(base).getProductName());

        // Now the server itself is the proxy, and it demands credentials.
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        System.setProperty("http.proxyRealm", "repo");
        System.setProperty("http.proxyUser", "u");
        System.setProperty("http.proxyPass", "p");
        // shuttle.test is not excluded, so the request goes through the proxy carrying the
        // absolute URI.
        assertEquals("Wiki", dataSource("http://shuttle.test/s").getProductName());
        HttpExchange last = requests.get(requests.size() - 1);
        assertEquals("shuttle.test", last.getRequestURI().getHost());
        // The successful last request carries Proxy-Authorization, so the 407 was answered.
        assertEquals("Basic dTpw", last.getRequestHeaders().getFirst("Proxy-Authorization"));
    }
}
