/*
 * Finds Maven coordinates for a file by its SHA-1 checksum, using a package repository's checksum
 * search over HTTP with Basic authentication. The lookup is handed out as a function of checksum
 * and artifact path. It sends the request, reads the JSON results and picks the first result whose
 * path ends with the last element of the given path. Group, artifact and version are then rebuilt
 * from that repository path. Missing credentials and every error give an empty result.
 */
package com.atlassian.plugin.maven.license;

import com.atlassian.plugin.maven.license.http.AutoCloseableConnection;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.stream.StreamSupport;

import org.apache.commons.io.IOUtils;

public final class ArtifactoryHash {

    private static final String SHA1_SEARCH_PATH = "/api/search/checksum?sha1=%s";
    private static final String ARTIFACTORY_BASE_URL = "https://packages.example";
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    private ArtifactoryHash() {}

    /**
     * apply and createLookupFunction return the same lookup. The credentials are captured, and
     * each call of the returned function makes its own request.
     */
    public static BiFunction<String, GavPath, Optional<GAV>> apply(String username, String password) {
        return (sha, gavPath) -> lookup(username, password, sha, gavPath);
    }

    public static BiFunction<String, GavPath, Optional<GAV>> createLookupFunction(String username, String password) {
        return (sha, gavPath) -> lookup(username, password, sha, gavPath);
    }

    /**
     * Null credentials skip the request. Any exception, whether from the network, the response or
     * parsing, becomes empty, so callers cannot tell a miss from a failure.
     */
    private static Optional<GAV> lookup(String username, String password, String sha, GavPath gavPath) {
        if (username == null || password == null) {
            return Optional.empty();
        }
        try {
            return doLookup(username, password, sha, gavPath);
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    private static Optional<GAV> doLookup(String username, String password, String sha, GavPath gavPath)
            throws Exception {
        URL url = buildSearchUrl(sha);
        String auth = encodeAuth(username, password);
        try (AutoCloseableConnection conn = openConnection(url, auth)) {
            return parseResponse(conn.connection(), gavPath);
        }
    }

    /**
     * The checksum is inserted into the query string exactly as given.
     */
    private static URL buildSearchUrl(String sha) throws Exception {
        return new URL(ARTIFACTORY_BASE_URL + String.format(SHA1_SEARCH_PATH, sha));
    }

    /**
     * Builds the value for an HTTP Basic Authorization header: Base64 of "username:password"
     * encoded in UTF-8.
     */
    private static String encodeAuth(String username, String password) {
        String credentials = username + ":" + password;
        return Base64.getEncoder()
                .encodeToString(credentials.getBytes(StandardCharsets.UTF_8))
                .replace("\n", "");
    }

    /**
     * The connection is wrapped so that doLookup can hold it in try-with-resources.
     */
    private static AutoCloseableConnection openConnection(URL url, String auth) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestProperty("Authorization", "Basic " + auth);
        conn.setRequestProperty("X-Result-Detail", "info");
        return new AutoCloseableConnection(conn);
    }

    private static Optional<GAV> parseResponse(HttpURLConnection conn, GavPath gavPath) throws Exception {
        String json = readResponse(conn);
        return json == null ? Optional.empty() : parseJson(json, gavPath);
    }

    /**
     * An empty body maps to null, which parseResponse turns into an empty result.
     */
    private static String readResponse(HttpURLConnection conn) throws Exception {
        try (InputStream in = conn.getInputStream()) {
            String response = IOUtils.toString(in, StandardCharsets.UTF_8);
            return response.isEmpty() ? null : response;
        }
    }

    private static Optional<GAV> parseJson(String json, GavPath gavPath) {
        try {
            JsonNode results = OBJECT_MAPPER.readTree(json).get("results");
            return findMatchingGav(results, gavPath);
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    /**
     * Only the path's last element is matched: with suffix "lib-1.0.jar", the first result whose
     * path ends with it wins, and results without a text path are skipped. An empty path, or
     * missing or non-array results, give empty.
     */
    private static Optional<GAV> findMatchingGav(JsonNode results, GavPath gavPath) {
        if (results == null || !results.isArray() || gavPath.isEmpty()) {
            return Optional.empty();
        }
        String suffix = gavPath.last();
        return StreamSupport.stream(results.spliterator(), false)
                .filter(node -> pathEndsWith(node, suffix))
                .findFirst()
                .map(ArtifactoryHash::extractPath)
                .flatMap(ArtifactoryHash::parseGavFromPath);
    }

    private static boolean pathEndsWith(JsonNode node, String suffix) {
        JsonNode pathNode = node.get("path");
        return pathNode != null && pathNode.isTextual() && pathNode.asText().endsWith(suffix);
    }

    private static String extractPath(JsonNode node) {
        return node.get("path").asText();
    }

    /**
     * Expects group segments, then artifact, version and file name, so more than three parts are
     * needed to leave at least one group segment. For "/org/example/lib/1.0/lib-1.0.jar" the parts
     * are org, example, lib, 1.0 and lib-1.0.jar, giving group org.example, artifact lib and
     * version 1.0.
     */
    private static Optional<GAV> parseGavFromPath(String path) {
        String normalized = path.startsWith("/") ? path.substring(1) : path;
        String[] parts = normalized.split("/");
        if (parts.length <= 3) {
            return Optional.empty();
        }
        return Optional.of(buildGav(parts));
    }

    private static GAV buildGav(String[] parts) {
        int artifactIdx = parts.length - 3;
        int versionIdx = parts.length - 2;
        String groupId = normalizeGroupId(String.join(".", Arrays.copyOf(parts, artifactIdx)));
        return new GAV(groupId, parts[artifactIdx], parts[versionIdx]);
    }

    /**
     * Only "org.JSON" is rewritten, to "org.json"; every other group passes through unchanged.
     */
    private static String normalizeGroupId(String groupId) {
        return "org.JSON".equals(groupId) ? "org.json" : groupId;
    }
}
