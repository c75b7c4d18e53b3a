package com.atlassian.plugin.maven.license.http;

import java.io.IOException;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class for making HTTP GET requests and handling responses.
 */
public class HttpClientUtils {

    private static final Logger logger = LoggerFactory.getLogger(HttpClientUtils.class);

    private HttpClientUtils() {
        // private constructor to prevent instantiation
    }

    /**
     * Executes a GET request and returns the Response object.
     * Logs the request thereby no need to log it in the calling method.
     * IMPORTANT: Disconnect the connection / release the response to avoid resource leaks.
     */
    public static CloseableHttpResponse executeGet(HttpGet request) throws IOException {
        logger.debug("Executing HTTP GET: " + request.getURI());
        // A new client is created for each call. On success it stays open behind the returned
        // response, which the caller must close.
        CloseableHttpClient httpClient = HttpClients.createDefault();
        try {
            return httpClient.execute(request);
        } catch (IOException ex) {
            // On failure there is no response for the caller to close, so the connection and
            // client are released here before rethrowing the same exception.
            request.releaseConnection();
            httpClient.close();
            throw ex;
        }
    }

    /**
     * Creates and configures a GET request for JSON responses.
     */
    public static CloseableHttpResponse getJsonResponse(String url) throws IOException {
        HttpGet request = new HttpGet(url);
        request.setHeader("Accept", "application/json");
        return executeGet(request);
    }

    /**
     * Checks if the response status is 200 OK.
     */
    public static boolean isSuccess(CloseableHttpResponse response) {
        // Only exactly 200 counts. Other 2xx codes such as 204 return false.
        return response.getStatusLine().getStatusCode() == HttpStatus.SC_OK;
    }

    /**
     * Checks if the response status is 404 NOT FOUND.
     */
    public static boolean isNotFound(CloseableHttpResponse response) {
        return response.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_FOUND;
    }

    /**
     * Returns the response body as a string.
     *
     * @param response The HTTP response
     * @return The response body as a string
     * @throws IOException If an I/O error occurs
     */
    public static String getBody(CloseableHttpResponse response) throws IOException {
        // This consumes the entity stream, so the body can be read only once per response.
        return EntityUtils.toString(response.getEntity());
    }
}
