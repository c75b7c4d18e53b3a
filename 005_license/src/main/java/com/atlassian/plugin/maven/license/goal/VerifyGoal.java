/*
 * Runs licence verification over a set of artifacts. The licence fallback first fills what it can.
 * The checks then sort binary artifacts into missing, forbidden and expired groups and record each
 * group in a JUnit report. If any group is non-empty, they build one failure text. Only when all
 * three groups are empty and sources are asked for does the goal look for each source-requiring
 * artifact's sources in the repositories. A check failure comes back as a Log.Error holding a
 * MojoFailureException rather than being thrown, and the report is written on every path that
 * returns.
 */
package com.atlassian.plugin.maven.license.goal;

import com.atlassian.plugin.maven.license.CompositeLicenseOps;
import com.atlassian.plugin.maven.license.License;
import com.atlassian.plugin.maven.license.LicenseRepo;
import com.atlassian.plugin.maven.license.provider.LicenseFallback;
import com.atlassian.plugin.maven.license.provider.ProvidersFactory;
import com.atlassian.plugin.maven.license.report.JUnitReporter;
import com.atlassian.plugin.maven.license.report.JUnitReporter.ReportType;
import com.atlassian.plugin.maven.license.sources.SourceManager;

import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.maven.plugin.MojoFailureException;

/**
 * Fails when a binary artifact lacks a licence (or its text, unless it is a pom), has a forbidden
 * or an expired licence, or, once the licences pass and sources are asked for, lacks sources. The
 * JUnit report in the report directory lists the failures, or the success.
 */
public final class VerifyGoal {

    /**
     * verifySources turns on the source check. The two rates are fractions of all artifacts (0.1
     * means ten percent) and go straight to the fallback.
     */
    public record Args(boolean verifySources, String licenseRepositoryUrl, File reportDirectory,
                       double fallbackRateLimit, double fallbackWarningRate) {
    }

    /**
     * Every artifact under check. It is handed whole to the fallback and filtered down to binaries
     * by the licence checks.
     */
    private final Collection<CompositeLicenseOps> licenses;
    private final LicenseRepo repo;
    private final SourceManager sourceManager;
    private final ProvidersFactory providers;

    public VerifyGoal(Collection<CompositeLicenseOps> licenses, LicenseRepo repo, SourceManager sourceManager, ProvidersFactory providers) {
        this.licenses = licenses;
        this.repo = repo;
        this.sourceManager = sourceManager;
        this.providers = providers;
    }

    /**
     * The fallback first fills in what the repository lacks; its rate log comes before the checks' own.
     */
    public Iterable<Log> execute(Args args) throws MojoFailureException {
        // The ArrayList copy is needed because serve returns List.of results, which cannot be
        // added to, and check's logs are appended after them.
        List<Log> logs = new ArrayList<>(new LicenseFallback(repo, providers).serve(licenses, args.fallbackRateLimit(), args.fallbackWarningRate()));
        check(args).forEach(logs::add);
        return logs;
    }

    private Iterable<Log> check(Args args) throws MojoFailureException {
        JUnitReporter reporter = new JUnitReporter(args.reportDirectory());

        // Reads as licence empty OR (not a pom AND text empty), so a pom needs only a licence name
        // while any other binary also needs its text.
        List<CompositeLicenseOps> missing = binaries(ops -> ops.license().isEmpty() || !ops.artifact().isPom() && ops.text().isEmpty());
        // An absent licence gives an empty Optional here, so an artifact with no licence lands
        // only in missing, never in forbidden or expired. Only the missing group is later given
        // the repository URL.
        List<CompositeLicenseOps> forbidden = binaries(ops -> ops.license().filter(repo::isForbidden).isPresent());
        List<CompositeLicenseOps> expired = binaries(ops -> ops.license().filter(VerifyGoal::isExpired).isPresent());
        reporter.addArtifactsWithIssues(missing, ReportType.MISSING_LICENSE, args.licenseRepositoryUrl());
        reporter.addArtifactsWithIssues(forbidden, ReportType.FORBIDDEN_LICENSE);
        reporter.addArtifactsWithIssues(expired, ReportType.EXPIRED_LICENSE);

        // Sections are appended in fixed order: missing, forbidden, expired. An empty group adds
        // nothing, so an empty builder means every licence check passed.
        StringBuilder failures = new StringBuilder();
        append(failures, missing, "maven dependencies with no license");
        append(failures, forbidden, "maven dependencies with a forbidden license");
        append(failures, expired, "maven dependencies with an expired license");
        if (failures.length() > 0) {
            // The closing hint is added once, after all sections. report then writes the JUnit
            // file and wraps the text in an Error log.
            failures.append("\nPlease update the license repository, which can be found here:\n\n")
                    .append(args.licenseRepositoryUrl()).append("\n\nCheck its README file for more information.\n");
            return report(reporter, failures, "There are some dependencies with missing, forbidden or expired licenses, please review them.");
        }

        if (args.verifySources()) {
            // Sources are checked only once every licence passes, so a run reports one kind of failure.
            List<CompositeLicenseOps> noSources = licenses.stream()
                    .filter(ops -> sourceManager.filter(ops)
                            && !sourceManager.existsInAnyRepository(sourceManager.getSourceArtifactFor(ops.artifact())))
                    .collect(Collectors.toList());
            // sourceManager.filter already limits the stream to binary non-pom artifacts with a
            // source-requiring licence, so streaming all licenses gives the same set as binaries
            // would. Each such artifact is mapped to its source artifact and looked up in every
            // repository.
            reporter.addArtifactsWithIssues(noSources, ReportType.MISSING_SOURCES);
            append(failures, noSources, "artifacts without sources available");
            // failures is still empty at this point because any licence failure returned above, so
            // this is true only when noSources is non-empty.
            if (failures.length() > 0) {
                return report(reporter, failures, "It wasn't possible to find the sources of all required dependencies. See message above for details.");
            }
        }
        // Success path: the report is still written, holding the groups added empty above, and no
        // log is returned.
        generate(reporter);
        return Collections.emptyList();
    }

    /**
     * Keeps the binary artifacts that fail the given predicate, in the collection's iteration
     * order. isBinary is tested first, so the predicate never sees a non-binary artifact.
     */
    private List<CompositeLicenseOps> binaries(Predicate<CompositeLicenseOps> failing) {
        return licenses.stream().filter(ops -> ops.artifact().isBinary() && failing.test(ops)).collect(Collectors.toList());
    }

    /**
     * A licence of several parts ("A|B") has positional dates ("|2020-01-01"); any date before
     * today (UTC) expires it, and so does a date that is not yyyy-MM-dd.
     */
    private static boolean isExpired(License license) {
        // Using UTC rather than the system zone fixes the day boundary wherever the build runs.
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        // Example: an expiry value " |x" splits into " " and "x". The blank part is trimmed and
        // dropped, and "x" fails to parse, so the licence counts as expired. With no expiry value
        // at all the stream is empty and the result is false.
        return license.expDate().stream()
                .flatMap(dates -> Arrays.stream(dates.split("\\|")))
                .map(String::trim)
                .filter(date -> !date.isEmpty())
                .anyMatch(date -> {
                    try {
                        return LocalDate.parse(date).isBefore(today);
                    } catch (DateTimeParseException e) {
                        return true;
                    }
                });
    }

    /**
     * Example: two artifacts printing as b and a produce "There are 2 maven dependencies with no
     * license:", then a blank line, then " - a" and " - b" in sorted order, with the last line
     * ending in a newline.
     */
    private static void append(StringBuilder failures, List<CompositeLicenseOps> artifacts, String what) {
        if (artifacts.isEmpty()) {
            return;
        }
        failures.append("\n===============================================================\n")
                .append("There are ").append(artifacts.size()).append(' ').append(what).append(":\n\n")
                .append(artifacts.stream().map(ops -> ops.artifact().print()).sorted().collect(Collectors.joining("\n - ", " - ", "\n")));
    }

    /**
     * Writes the report before returning, so it exists even though the build is failing. The
     * closing rule line is appended to the same builder that holds the sections.
     */
    private static Iterable<Log> report(JUnitReporter reporter, StringBuilder failures, String summary) throws MojoFailureException {
        generate(reporter);
        failures.append("===============================================================\n");
        return Collections.singletonList(new Log.Error(failures.toString(), new MojoFailureException(summary)));
    }

    /**
     * Turns an IOException from writing the report into a MojoFailureException. Unlike the check
     * failures, this one is thrown.
     */
    private static void generate(JUnitReporter reporter) throws MojoFailureException {
        try {
            reporter.generateReport();
        } catch (IOException e) {
            throw new MojoFailureException("Unable to write the license report", e);
        }
    }
}
