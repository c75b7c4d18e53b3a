/*
 * Reads a CycloneDX JSON SBOM file from disk as UTF-8 and maps its top-level components array to
 * ComponentMetadata records through Jackson. Unknown JSON fields are ignored, and a missing or
 * null components array becomes an empty list. Every failure surfaces as an unchecked
 * RuntimeException whose message names the file path.
 */
package com.atlassian.plugin.maven.license.sbom;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Parses CycloneDX JSON SBOM files.
 */
class SbomJsonParser {
    private static final String COMPONENTS_FIELD = "components";

    /**
     * Parses SBOM file and extracts component metadata.
     *
     * @param sbomPath path to the CycloneDX JSON SBOM file
     * @return list of component metadata
     */
    List<ComponentMetadata> extractComponents(String sbomPath) {
        // Any exception is wrapped again here, including RuntimeExceptions already thrown by
        // parseToSbom, so the more specific message ends up as the cause.
        try {
            return parseJson(sbomPath).components;
        } catch (Exception e) {
            throw new RuntimeException("Error parsing SBOM file: " + sbomPath, e);
        }
    }

    private Sbom parseJson(String sbomPath) {
        // A new mapper is built on each call, so no state is shared between parses.
        ObjectMapper mapper = createObjectMapper();
        return parseToSbom(sbomPath, mapper);
    }

    private static Sbom parseToSbom(String sbomPath, ObjectMapper mapper) {
        try (FileInputStream fis = new FileInputStream(sbomPath);
                InputStreamReader reader = new InputStreamReader(fis, StandardCharsets.UTF_8)) {
            return mapper.readValue(reader, Sbom.class);
        } catch (FileNotFoundException e) {
            throw new RuntimeException(
                    "Could not read SBOM file: " + sbomPath + ". Please check if it exists and file permissions are correct.",
                    e);
        } catch (IOException e) {
            // Jackson's parse and mapping errors are IOException subclasses, so malformed JSON is
            // reported here.
            throw new RuntimeException("Error reading SBOM file: " + sbomPath, e);
        }
    }

    private static ObjectMapper createObjectMapper() {
        ObjectMapper mapper = new ObjectMapper();
        // This lets the many SBOM fields not declared on Sbom or ComponentMetadata be skipped
        // instead of failing the parse.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        return mapper;
    }

    private record Sbom(List<ComponentMetadata> components) {

        @JsonCreator
        private Sbom(@JsonProperty("components") List<ComponentMetadata> components) {
            // Replacing null with an empty list means extractComponents never returns null.
            this.components = components == null ? List.of() : components;
        }
    }
}
