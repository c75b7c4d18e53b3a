package com.atlassian.plugin.maven.license.provider;

import com.atlassian.plugin.maven.license.ArtifactWrapper;
import com.atlassian.plugin.maven.license.CompositeLicenseOps;
import com.atlassian.plugin.maven.license.License;
import com.atlassian.plugin.maven.license.LicenseRepo;
import com.atlassian.plugin.maven.license.PackageManager;
import com.atlassian.plugin.maven.license.goal.Log;
import com.atlassian.plugin.maven.license.writer.LicenseCoordinates;
import com.atlassian.plugin.maven.license.writer.LicenseWriter;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.maven.plugin.MojoFailureException;

/**
 * Asks the fallback providers for what the license repository lacks for the artifacts verify
 * checks (a licence, or its text unless a pom, and copyrights), writes it into the clone, and rates the share of
 * artifacts the fallback served against the limit and the warning rate.
 */
public final class LicenseFallback {

    private final LicenseRepo repo;
    private final ProvidersFactory providers;

    public LicenseFallback(LicenseRepo repo, ProvidersFactory providers) {
        this.repo = repo;
        this.providers = providers;
    }

    /**
     * Gives an Error past the rate limit, else a Warn past the warning rate, else nothing.
     */
    public List<Log> serve(Collection<CompositeLicenseOps> licenses, double rateLimit, double warningRate) {
        // An artifact can lack both things. It appears once in missing but may sit in both sets,
        // which record what it lacked before the write.
        final List<CompositeLicenseOps> missing = licenses.stream().filter(ops -> isMissing(ops) || lacksCopyrights(ops)).collect(Collectors.toList());
        final Set<CompositeLicenseOps> lackedLicense = missing.stream().filter(LicenseFallback::isMissing).collect(Collectors.toSet());
        final Set<CompositeLicenseOps> lackedCopyrights = missing.stream().filter(LicenseFallback::lacksCopyrights).collect(Collectors.toSet());
        // Maps each coordinate to the licence already known for it, or to null when there is none.
        final Map<LicenseCoordinates, License> coordinates = new HashMap<>();
        missing.forEach(ops -> coordinates.put(
                new LicenseCoordinates(ops.artifact().gav(), packageManager(ops.artifact())), ops.license().orElse(null)));
        // When nothing is lacking, no write happens at all.
        if (!coordinates.isEmpty()) {
            new LicenseWriter(repo).writeLicenses(coordinates, providers.getLicenseProvider(), providers.getCopyrightProvider(), false);
        }

        final List<String> served = missing.stream()
                .filter(ops -> lackedLicense.contains(ops) && !isMissing(ops) || lackedCopyrights.contains(ops) && !lacksCopyrights(ops))
                .map(ops -> ops.artifact().print()).sorted().collect(Collectors.toList());
        // Example: 3 served of 40 gives 0.075, so with a limit of 0.1 and a warning rate of 0.05
        // the result is a single Warn showing 7.5%. With no artifacts the rate is 0, which trips
        // neither bound unless that bound is negative.
        final double rate = licenses.isEmpty() ? 0 : (double) served.size() / licenses.size();
        // The comparison is strict, so a rate exactly equal to the limit passes.
        if (rate > rateLimit) {
            return List.of(new Log.Error(message(served, licenses.size(), rate, "limit", rateLimit),
                    new MojoFailureException("The Black Duck fallback served more artifacts than blackDuckFallbackRateLimit allows.")));
        }
        return rate > warningRate
                ? List.of(new Log.Warn(message(served, licenses.size(), rate, "warning rate", warningRate)))
                : List.of();
    }

    /**
     * Same test as the verify goal's missing check, so what the fallback fixes is exactly what
     * verify would have flagged.
     */
    private static boolean isMissing(CompositeLicenseOps ops) {
        return ops.artifact().isBinary() && (ops.license().isEmpty() || !ops.artifact().isPom() && ops.text().isEmpty());
    }

    private static boolean lacksCopyrights(CompositeLicenseOps ops) {
        return ops.artifact().isBinary() && ops.copyrights().isEmpty();
    }

    /**
     * The names blackduck-common knows: "maven" and "npm"; anything else is looked up as Maven.
     */
    private static String packageManager(ArtifactWrapper artifact) {
        return artifact.packageManager() == PackageManager.NPM ? "npm" : "maven";
    }

    /**
     * Example: 3 of 40 against the warning rate 0.05 reads "served 3 of 40 artifacts (7.5%), more
     * than the warning rate of 5.0%", followed by the sorted artifacts, one " - " line each.
     */
    private static String message(List<String> served, int total, double rate, String what, double bound) {
        return String.format("%nThe Black Duck fallback served %d of %d artifacts (%.1f%%), more than the %s of %.1f%%."
                        + " Please add them to the license repository:%n%s",
                served.size(), total, rate * 100, what, bound * 100, served.stream().collect(Collectors.joining("\n - ", " - ", "")));
    }
}
