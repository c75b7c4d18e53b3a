package com.atlassian.plugin.maven.license;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Handles cleaning of copyright text extracted from various sources.
 *
 * <h2>Cleaning Rules</h2>
 * <p>The cleaning process includes:</p>
 * <ol>
 *   <li>Detecting corrupted text (replacement characters or too many control characters) and returning empty text</li>
 *   <li>Normalizing line endings (CRLF and CR to LF)</li>
 *   <li>Removing trailing whitespace from each line</li>
 *   <li>Limiting blank lines to maximum 2 consecutive line breaks</li>
 *   <li>Cutting the text at garbage markers (e.g., "function(", " var ", "return false")</li>
 *   <li>Returning empty text when a rejection marker is present</li>
 * </ol>
 *
 * @see Copyright
 * @see CopyrightsFile
 */
public final class CopyrightText {

    private static final String[] GARBAGE_SUFFIXES = {
        "function(", "*/", "/*", "</", " var ", ";", "\"", "// ", "if(", "for(", "{", "Ljava/", "return false"
    };

    /**
     * Checked on the cleaned text; a marker anywhere empties the whole result.
     */
    private static final String[] REJECTION_MARKERS = {"<year> <name of author>", "N/A"};

    private static final char UNICODE_REPLACEMENT_CHAR = '\uFFFD';
    private static final double CONTROL_CHAR_THRESHOLD = 0.2;

    private final String rawText;

    /**
     * Creates a new CopyrightText instance with the given raw text.
     *
     * @param rawText the raw extracted copyright text
     */
    public CopyrightText(String rawText) {
        this.rawText = rawText == null ? "" : rawText;
    }

    /**
     * Returns the raw copyright text as extracted.
     */
    public String getRawText() {
        return rawText;
    }

    /**
     * Returns the cleaned and normalized copyright text.
     *
     * <p>This method applies all cleaning rules and returns a text suitable for display or storage.</p>
     */
    public String getCleanText() {
        if (rawText.trim().isEmpty()) {
            return "";
        }

        // Checked on the raw text, before line endings are normalized.
        if (isCorruptedText(rawText)) {
            return "";
        }

        String result = normalizeLineEndings(rawText);
        result = removeTrailingWhitespaceFromEachLine(result);
        result = removeExcessiveBlankLines(result);
        result = result.trim();
        // Runs after trimming, so leading blank lines do not affect where the cut lands.
        result = removeGarbageSuffixes(result);

        if (containsRejectionMarker(result)) {
            return "";
        }

        return result;
    }

    private String normalizeLineEndings(String text) {
        // CRLF must be replaced first, or it would become two line feeds.
        return text.replaceAll("\\r\\n", "\n").replaceAll("\\r", "\n");
    }

    private String removeTrailingWhitespaceFromEachLine(String text) {
        // split drops trailing empty strings, so trailing newlines vanish here.
        return Arrays.stream(text.split("\n"))
                .map(line -> StringUtils.stripEnd(line, null))
                .collect(Collectors.joining("\n"));
    }

    private String removeExcessiveBlankLines(String text) {
        // Three or more line feeds become two, leaving at most one blank line.
        return text.replaceAll("\n{3,}", "\n\n");
    }

    private String removeGarbageSuffixes(String text) {
        String result = text;
        for (String suffix : GARBAGE_SUFFIXES) {
            final int index = result.indexOf(suffix);
            if (index != -1) {
                result = result.substring(0, index).trim();
            }
        }
        return result;
    }

    private boolean containsRejectionMarker(String text) {
        for (String marker : REJECTION_MARKERS) {
            if (text.contains(marker)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Detects if the text contains corrupted or binary data.
     * Returns true if the text contains Unicode replacement characters (U+FFFD)
     * or a high ratio of non-printable control characters (>20%).
     */
    private boolean isCorruptedText(String text) {
        // Guards the division below against zero length.
        if (text.isEmpty()) {
            return false;
        }

        if (text.indexOf(UNICODE_REPLACEMENT_CHAR) != -1) {
            return true;
        }

        int controlCharCount = 0;
        int totalChars = text.length();

        for (final char c : text.toCharArray()) {
            // Only characters below 0x20, other than tab, LF and CR, are counted. 3 of 10
            // characters gives 0.3 and is corrupt; exactly 2 of 10 gives 0.2 and is not.
            if (c < 0x20 && c != '\t' && c != '\n' && c != '\r') {
                controlCharCount++;
            }
        }

        final double controlCharRatio = (double) controlCharCount / totalChars;
        return controlCharRatio > CONTROL_CHAR_THRESHOLD;
    }
}
