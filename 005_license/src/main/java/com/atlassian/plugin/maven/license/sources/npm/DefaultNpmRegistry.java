/*
 * Talks to one npm registry in two ways. An HTTP GET of a version's metadata document reads its
 * dist.tarball URL. The npm CLI, started through the ProcessFactory, runs pack to download and
 * publish to upload. Commands are assembled by NpmCommandBuilder with the configured registry
 * appended and run by executeCommand, which reads the process output to the end and then waits for
 * the exit code. A nonzero exit code or a missing expected file becomes an IOException carrying
 * the captured output. Scoped names are encoded one way for URLs and another for file names, and
 * both feed the paths this class predicts.
 */
package com.atlassian.plugin.maven.license.sources.npm;

import com.atlassian.plugin.maven.license.exec.ProcessFactory;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import javax.annotation.Nullable;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultNpmRegistry implements NpmRegistry {
    private static final Logger logger = LoggerFactory.getLogger(DefaultNpmRegistry.class);
    /**
     * Only status 200 counts as found; any other code, including other 2xx codes such as 204,
     * makes resolveTarballUri log a warning and return null.
     */
    private static final int HTTP_OK = 200;
    private static final int SUCCESS_EXIT_CODE = 0;
    /**
     * Passed verbatim as the npm --registry argument; URL building tolerates it with or without a
     * trailing slash, since resolveTarballUri strips one and getPublishedUri adds one.
     */
    private final String registryUrl;
    private final ObjectMapper objectMapper;
    private final ProcessFactory processFactory;

    public DefaultNpmRegistry(String registryUrl,
                             ProcessFactory processFactory) {
        this.registryUrl = registryUrl;
        this.objectMapper = new ObjectMapper();
        this.processFactory = processFactory;
    }

    @Nullable
    @Override
    public URI resolveTarballUri(String packageName, String version) {
        // A new client is created and closed on every call, and closing it ends the connection, so
        // the response body has to be read inside this block.
        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            String encodedPackageName = encodePackageName(packageName);
            // A trailing slash of registryUrl is dropped before joining. For "@babel/core" 7.20.0 the
            // path is "/%40babel/core/7.20.0".
            String metadataUrl = String.format("%s/%s/%s", StringUtils.removeEnd(registryUrl, "/"), encodedPackageName, version);

            HttpGet request = new HttpGet(metadataUrl);
            // A network failure throws IOException here, which the catch below turns into a logged
            // error and a null result.
            HttpResponse response = httpClient.execute(request);

            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode != HTTP_OK) {
                logger.warn("Failed to fetch NPM package metadata for {}@{}. Status code: {}", packageName, version, statusCode);
                return null;
            }

            // Jackson's parse exceptions are IOExceptions, so a body that is not JSON also ends in
            // the catch and yields null.
            JsonNode jsonNode = objectMapper.readTree(response.getEntity().getContent());
            // get returns null when the document has no dist field, which the check below treats
            // the same as a dist without tarball.
            JsonNode distNode = jsonNode.get("dist");

            if (distNode != null && distNode.has("tarball")) {
                return URI.create(distNode.get("tarball").asText());
            } else {
                logger.warn("No tarball URL found in NPM package metadata for {}@{}", packageName, version);
                return null;
            }

        } catch (IOException ex) {
            // The exception is passed last so SLF4J logs its stack trace as well as the message
            // placeholder.
            logger.error("Error fetching NPM package metadata for {}@{}: {}", packageName, version, ex.getMessage(), ex);
            return null;
        }
    }

    @Nullable
    @Override
    public Path downloadPackageTarball(String packageName, String version, Path tempDirectory) throws IOException {
        // Use npm pack to download and package the tarball
        List<String> command = NpmCommandBuilder.pack()
                .packageSpec(packageName, version)
                .registry(registryUrl)
                .build();

        logger.info("Downloading NPM package {}@{} from {} using npm pack", packageName, version, registryUrl);

        // npm pack writes the tarball into its current directory, so running it in tempDirectory
        // is what places the file where the path below looks for it.
        ProcessResult result = executeCommand(command, tempDirectory.toFile());

        if (result.exitCode != SUCCESS_EXIT_CODE) {
            String errorMessage = String.format(
                "npm pack failed with exit code %d for package %s@%s.%nOutput:%n%s",
                result.exitCode, packageName, version, result.output
            );
            logger.error(errorMessage);
            throw new IOException(errorMessage);
        }

        // npm pack creates a tarball file with the format: packagename-version.tgz
        String expectedFileName = sanitizeFileName(packageName) + "-" + version + ".tgz";
        Path downloadedFile = tempDirectory.resolve(expectedFileName);

        // A zero exit code alone does not show the file sits at the predicted name, so the method
        // returns a path only after this check and otherwise throws.
        if (!downloadedFile.toFile().exists()) {
            String errorMessage = String.format(
                "npm pack succeeded but expected file not found: %s%nOutput:%n%s",
                downloadedFile, result.output
            );
            logger.error(errorMessage);
            throw new IOException(errorMessage);
        }

        logger.info("Successfully downloaded NPM package {}@{} to {}", packageName, version, downloadedFile);
        return downloadedFile;
    }

    @Nullable
    @Override
    public URI publishPackageTarball(String packageName, String version, Path tarballFile) throws IOException {
        // Use npm publish to upload the tarball
        List<String> command = NpmCommandBuilder.publish()
                .tarball(tarballFile)
                .registry(registryUrl)
                .build();

        logger.info("Publishing NPM package from {} to {}", tarballFile, registryUrl);

        // No working directory is given; the builder made the tarball path absolute, so the
        // command does not depend on where the process starts.
        ProcessResult result = executeCommand(command, null);

        if (result.exitCode != SUCCESS_EXIT_CODE) {
            String errorMessage = String.format(
                "npm publish failed with exit code %d for file %s.%nOutput:%n%s",
                result.exitCode, tarballFile, result.output
            );
            logger.error(errorMessage);
            throw new IOException(errorMessage);
        }

        // After successful upload, return the expected URI of the published tarball
        String encodedPackageName = encodePackageName(packageName);
        // The URI is built from a fixed pattern, not read back from the registry: registry "r"
        // with "@babel/core" 7.20.0 gives "r/%40babel/core/-/babel-core-7.20.0.tgz".
        String publishedUri = getPublishedUri(packageName, version, encodedPackageName);
        return URI.create(publishedUri);
    }

    /**
     * A slash is added only when missing, so "r" and "r/" produce the same URI.
     */
    private String getPublishedUri(String packageName, String version, String encodedPackageName) {
        return String.format(
            "%s%s/-/%s-%s.tgz",
            registryUrl.endsWith("/") ? registryUrl : registryUrl + "/",
            encodedPackageName,
            sanitizeFileName(packageName),
            version
        );
    }

    /**
     * Output is read to end of stream before waitFor, so the child cannot stall on a full output
     * pipe while this thread waits for it to exit; interruption during the wait is rethrown
     * unchecked.
     */
    private ProcessResult executeCommand(List<String> command, @Nullable File workingDirectory) throws IOException {
        try {
            Process process = workingDirectory != null ? 
                processFactory.create(workingDirectory, command.toArray(new String[0])) :
                processFactory.create(command.toArray(new String[0]));

            String output = captureOutput(process.getInputStream());
            int exitCode = process.waitFor();

            // Logged only after the process has finished, at debug level, so nothing appears while
            // npm is running.
            logOutput(output);
            return new ProcessResult(exitCode, output);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private String captureOutput(InputStream inputStream) throws IOException {
        return IOUtils.toString(inputStream, StandardCharsets.UTF_8);
    }

    private void logOutput(String output) {
        if (output != null && !output.isEmpty()) {
            // Truncate very long output to avoid overwhelming logs
            String truncatedOutput = output.length() > 5000 ?
                                   output.substring(0, 5000) + "..." :
                                   output;
            logger.debug("npm output: {}", truncatedOutput);
        }
    }

    /**
     * Holds the full, untruncated output, which callers embed in their exception messages.
     */
    private record ProcessResult(int exitCode, String output) {
    }

    private String encodePackageName(String packageName) {
        // Handle scoped packages (@scope/package)
        if (packageName.startsWith("@")) {
            int slashIndex = packageName.indexOf('/');
            if (slashIndex > 0) {
                String scope = packageName.substring(0, slashIndex);
                String name = packageName.substring(slashIndex + 1);
                return URLEncoder.encode(scope, StandardCharsets.UTF_8) + "/" + name;
            }
        }
        return packageName;
    }

    private String sanitizeFileName(String packageName) {
        // Replace characters that are problematic in filenames
        return packageName.replace("/", "-").replace("@", "");
    }
}
