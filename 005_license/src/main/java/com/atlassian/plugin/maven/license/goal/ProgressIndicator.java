package com.atlassian.plugin.maven.license.goal;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logger to indicate progress
 */
public class ProgressIndicator {

    private static Logger logger = LoggerFactory.getLogger(ProgressIndicator.class);

    /**
     * The frequency of logging progress.
     */
    public enum Frequency {
        /**
         * Messages will be logged every time progress occurs.
         */
        ALWAYS,
        /**
         * Messages will be logged only when a whole percent progress occurs.
         */
        EVERY_1_PERCENT,
        /**
         * Messages will be logged when every 5% of progress occurs
         */
        EVERY_5_PERCENT;
    }

    private final String messageTemplate;
    private final int totalCount;
    private final Frequency progressFrequency;

    /**
     * @param messageTemplate Template of message printed by logProgress method. It is formatted with the current count,
     *                        the total count and the progress fraction. See {@link String#formatted(Object...)}
     * @param progressFrequency Frequency of progressFrequency logs.
     * @param totalCount Total number of items that are expected to be processed by call to {@link #logProgress(int)} method.
     * @throws NullPointerException if messageTemplate or progressFrequency is null.
     * @throws IllegalArgumentException if totalCount is negative.
     */
    public ProgressIndicator(String messageTemplate, Frequency progressFrequency, int totalCount) {
        Objects.requireNonNull(messageTemplate, "Message template cannot be null");
        Objects.requireNonNull(progressFrequency, "Frequency cannot be null");
        if (totalCount < 0) {
            throw new IllegalArgumentException("Total count cannot be negative");
        }

        this.messageTemplate = messageTemplate;
        this.totalCount = totalCount;
        this.progressFrequency = progressFrequency;
    }

    /**
     * Log progress if it satisfies the {@link Frequency} requirements
     * @param currentCount current count of processed elements
     */
    public void logProgress(int currentCount) {
        // With a zero total there is no ratio to compute. Every call logs with progress 1.0
        // whatever the frequency.
        if (totalCount == 0) {
            double progress = 1.0d;
            logger.info(messageTemplate.formatted(currentCount, totalCount, progress));
            return;
        }

        // The interval is rounded and at least 1. With 250 items, 1% logs every 3 (2.5 rounds up)
        // and 5% every 13. With 10 items, 1% logs every call.
        long logEvery =
                switch (progressFrequency) {
                    case ALWAYS -> 1L;
                    case EVERY_1_PERCENT -> Math.max(Math.round(totalCount / 100.0), 1L);
                    case EVERY_5_PERCENT -> Math.max(Math.round(totalCount / 20.0), 1L);
                };

        // Logs at multiples of the interval, including count 0. The final count logs only if it is
        // a multiple: with 250 items every 3, the last log is at 249.
        boolean shouldLog = (currentCount % logEvery) == 0;

        // A fraction, not a percent: 125 of 250 gives 0.5. Counts above the total give more than
        // 1.
        double progress = (double) currentCount / totalCount;

        if (shouldLog) {
            logger.info(messageTemplate.formatted(currentCount, totalCount, progress));
        }
    }
}
