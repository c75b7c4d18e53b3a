package com.atlassian.plugin.maven.license.goal;

import com.atlassian.plugin.maven.license.CompositeLicenseOps;
import com.atlassian.plugin.maven.license.LicenseRepo;
import com.atlassian.plugin.maven.license.provider.CopyrightProvider;
import com.atlassian.plugin.maven.license.provider.LicenseProvider;
import com.atlassian.plugin.maven.license.provider.SourceDirectoryCopyrightTextProvider;
import com.atlassian.plugin.maven.license.provider.SourceDirectoryLicenseTextProvider;
import com.atlassian.plugin.maven.license.writer.LicenseWriter;

import java.io.File;
import java.util.Collection;
import java.util.List;

import org.apache.maven.plugin.MojoFailureException;

public final class SeedGoal {

    private final Collection<CompositeLicenseOps> licenses;
    private final LicenseRepo repo;

    public SeedGoal(Collection<CompositeLicenseOps> licenses, LicenseRepo repo) {
        this.licenses = licenses;
        this.repo = repo;
    }

    public Iterable<Log> execute(String overrideFile, String nonMavenFile, File sourceDirectory, boolean forceWrite)
            throws MojoFailureException {
        try {
            LicenseWriter writer = new LicenseWriter(repo);
            Seed seed = new Seed(writer);

            LicenseProvider licenseProvider = new SourceDirectoryLicenseTextProvider(sourceDirectory);
            CopyrightProvider copyrightProvider = new SourceDirectoryCopyrightTextProvider(sourceDirectory);

            seed.execute(licenses, overrideFile, nonMavenFile, licenseProvider, copyrightProvider, forceWrite);
            return List.of();
        } catch (Exception e) {
            // Any failure, including an IOException from Seed, is rethrown as an unchecked
            // RuntimeException that carries the cause.
            throw new RuntimeException("Failed to execute seed goal", e);
        }
    }
}
