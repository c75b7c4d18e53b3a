/*
 * Static helpers for reading and writing UTF-8 text files and properties files, and for making a
 * named directory under the JVM temp dir. The readers fail in different ways: lines returns an
 * empty list, the two slurp methods log and return an empty Optional, and getProperties lets its
 * IOException propagate. Both writers create missing parent directories first and wrap any
 * IOException in a RuntimeException.
 */
package com.atlassian.plugin.maven.license.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FileUtils
{
    private static final Logger logger = LoggerFactory.getLogger(FileUtils.class);

    private FileUtils()
    {
    }

    /**
     * Only zero-length lines are filtered out, so lines holding just spaces are kept. A read
     * failure is logged and yields an empty list rather than an exception.
     */
    public static Collection<String> lines(final File file)
    {
        try
        {
            return org.apache.commons.io.FileUtils.readLines(file, StandardCharsets.UTF_8)
                    .stream()
                    .filter(s -> s != null && !s.isEmpty())
                    .collect(Collectors.toList());
        }
        catch (final IOException e)
        {
            logger.warn("Unable to read file {}", file, e);
        }
        return Collections.emptyList();
    }

    public static Optional<String> safeSlurp(final File file) 
    {
        // Missing paths and directories both end here with a debug log, so the not-found catch
        // below only applies if the file vanishes after this check.
        if (!file.isFile()) {
            logger.debug("The {} is not a file or does not exist.", file.getAbsolutePath());
            return Optional.empty();
        }
        try {
            // The strict decoder makes invalid UTF-8 raise an error instead of being silently
            // replaced with substitute characters.
            final CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT);
            try (final BufferedReader reader = new BufferedReader(
                new InputStreamReader(Files.newInputStream(file.toPath()), decoder))
            ) {

                // Lines are rejoined with \n, which turns CRLF endings into LF. Together with
                // stripEnd, the file "a\r\nb\n\n" gives lines "a", "b", "", then "a\nb\n", then
                // "a\nb".
                final String content = reader
                    .lines()
                    .collect(Collectors.joining("\n"));

                // Trailing whitespace is stripped from the content.
                return Optional.of(StringUtils.stripEnd(content, null));
            }
        }
        catch (FileNotFoundException | NoSuchFileException e) 
        {
            logger.warn("File {} does not exist", file);
            return Optional.empty();
        }
        catch (IOException e) 
        {
            logger.warn("Error reading {}. Make sure it's a UTF8 file.", file, e);
            return Optional.empty();
        }
    }

    /**
     * Unlike safeSlurp, this keeps the text exactly as read, including its original line endings
     * and trailing whitespace. Read errors are logged at error level rather than warn.
     */
    public static Optional<String> safeSlurpRaw(final File file)
    {
        if (!file.isFile()) {
            logger.debug("The {} is not a file or does not exist.", file.getAbsolutePath());
            return Optional.empty();
        }
        try
        {
            return Optional.of(org.apache.commons.io.FileUtils.readFileToString(file, StandardCharsets.UTF_8));
        }
        catch (final FileNotFoundException | NoSuchFileException e)
        {
            logger.warn("File {} does not exist", file);
        }
        catch (final IOException e)
        {
            logger.error("Error reading {}", file, e);
        }
        return Optional.empty();
    }

    /**
     * Parent directories are created first so a fresh nested path can be written. An existing file
     * is truncated, and every line, the last included, ends with the platform line separator added
     * by println.
     */
    public static void writeLines(final File file, final List<String> lines)
    {
        try
        {
            org.apache.commons.io.FileUtils.forceMkdirParent(file);
        }
        catch (final IOException e)
        {
            throw new RuntimeException("Failed to create parent directory for file: " + file, e);
        }

        try (final PrintWriter writer = new PrintWriter(file, StandardCharsets.UTF_8))
        {
            lines.forEach(writer::println);
        }
        catch (final IOException e)
        {
            throw new RuntimeException("Failed to write file: " + file, e);
        }
    }

    /**
     * Writes the content as given, adding no trailing separator, after creating parent
     * directories. An existing file is replaced.
     */
    public static void writeContent(final File file, final String content)
    {
        try
        {
            org.apache.commons.io.FileUtils.forceMkdirParent(file);
        }
        catch (final IOException e)
        {
            throw new RuntimeException("Failed to create parent directory for file: " + file, e);
        }

        try (final PrintWriter writer = new PrintWriter(file, StandardCharsets.UTF_8))
        {
            writer.print(content);
        }
        catch (final IOException e)
        {
            throw new RuntimeException("Failed to write file: " + file, e);
        }
    }

    /**
     * The path is java.io.tmpdir joined with dirName, not a generated unique name. Repeated calls
     * with the same name return the same directory and leave its existing contents in place.
     */
    public static File createTempDir(final String dirName)
    {
        try
        {
            final File tempDir = new File(System.getProperty("java.io.tmpdir"), dirName);
            org.apache.commons.io.FileUtils.forceMkdir(tempDir);
            return tempDir;
        }
        catch (final IOException e)
        {
            throw new RuntimeException("Failed to create temporary directory: " + dirName, e);
        }
    }

    /**
     * Reads the <code>file</code> as a {@link Properties} file and returns the properties in a simple <code>key/value</code> format.
     *
     * @param file to read as a {@link Properties} file
     * @return The properties in a simple <code>key/value</code> format
     */
    public static Map<String, String> getProperties(final File file) throws IOException
    {
        try (final InputStream in = new FileInputStream(file))
        {
            Properties props = new Properties();
            props.load(in);

            // After load, keys and values are Strings, so the casts hold. Duplicate keys in the
            // file were already settled by load, where the last one wins, so toMap sees no
            // clashes.
            return props.entrySet().stream().collect(Collectors.toMap(e -> (String) e.getKey(), e -> (String) e.getValue()));
        }
    }
}
