package com.atlassian.plugin.maven.license;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * Represents a copyright claim extracted from a source file or license text.
 *
 * <p>This class stores both the raw copyright text and a cleaned version of it.</p>
 */
public final class Copyright {

    private final String rawText;
    private final String cleanedText;

    private Copyright(String rawText, String cleanedText) {
        this.rawText = Objects.requireNonNull(rawText, "Copyright raw text cannot be null");
        this.cleanedText = Objects.requireNonNull(cleanedText, "Copyright cleaned text cannot be null");
    }

    /**
     * Creates a new Copyright from the raw extracted text.
     * The text is automatically cleaned and normalized.
     *
     * @param rawText the raw copyright text
     * @return a new Copyright instance
     */
    public static Copyright of(String rawText) {
        final CopyrightText copyrightText = new CopyrightText(rawText);
        return new Copyright(copyrightText.getRawText(), copyrightText.getCleanText());
    }

    /**
     * Returns the raw extracted copyright text.
     */
    public String getRawText() {
        return rawText;
    }

    /**
     * Returns the cleaned and normalized copyright text.
     */
    public String getText() {
        return cleanedText;
    }

    /**
     * Checks if this copyright is empty after normalization.
     */
    public boolean isEmpty() {
        return cleanedText.isEmpty();
    }

    /**
     * Equality and hash use only the raw text, so two claims that clean to the same text are still
     * unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Copyright copyright)) return false;
        return rawText.equals(copyright.rawText);
    }

    @Override
    public int hashCode() {
        return Objects.hash(rawText);
    }

    @Override
    public String toString() {
        // Each part is cut to 80 characters, with "..." at the end.
        final int maxLen = 80;
        return "Copyright{" + "raw='"
                + StringUtils.abbreviate(rawText, maxLen) + '\'' + ", cleaned='"
                + StringUtils.abbreviate(cleanedText, maxLen) + '\'' + '}';
    }
}
