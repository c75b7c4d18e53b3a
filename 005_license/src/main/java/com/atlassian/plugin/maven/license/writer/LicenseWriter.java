package com.atlassian.plugin.maven.license.writer;

import com.atlassian.plugin.maven.license.Copyright;
import com.atlassian.plugin.maven.license.FileStore;
import com.atlassian.plugin.maven.license.License;
import com.atlassian.plugin.maven.license.LicenseRepo;
import com.atlassian.plugin.maven.license.StoredLicense;
import com.atlassian.plugin.maven.license.goal.ProgressIndicator;
import com.atlassian.plugin.maven.license.provider.CopyrightProvider;
import com.atlassian.plugin.maven.license.provider.LicenseProvider;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseWriter {
    private static final Logger logger = LoggerFactory.getLogger(LicenseWriter.class);
    /**
     * Supplies the per-GAV stores and normalizes license metadata before it is written.
     */
    private final LicenseRepo licenseRepo;

    public LicenseWriter(final LicenseRepo licenseRepo) {
        this.licenseRepo = licenseRepo;
    }

    public void writeLicenses(
            final Map<LicenseCoordinates, License> licenses,
            final LicenseProvider licenseProvider,
            final CopyrightProvider copyrightProvider,
            final boolean forceWrite)
    {
        // The lambda can capture this AtomicInteger as a mutable counter. It counts every entry,
        // skipped ones included, so progress always reaches the map size.
        final AtomicInteger counter = new AtomicInteger(0);
        final ProgressIndicator indicator = new ProgressIndicator("Written %d out of %d licenses (%.2f)",
                ProgressIndicator.Frequency.EVERY_1_PERCENT, licenses.size());
        licenses.forEach((licenseCoordinates, license) -> {
            writeLicenseIfPresent(licenseCoordinates, license, licenseProvider, copyrightProvider, forceWrite);
            indicator.logProgress(counter.incrementAndGet());
        });
    }

    private void writeLicenseIfPresent(
            final LicenseCoordinates licenseCoordinates,
            final License license,
            final LicenseProvider licenseProvider,
            final CopyrightProvider copyrightProvider,
            final boolean forceWrite)
    {
        final Optional<StoredLicense> storeOpt = licenseRepo.get(licenseCoordinates.gav());
        // A GAV with no store gets nothing seeded, though the entry still counts toward progress.
        if (storeOpt.isEmpty()) {
            return;
        }

        final StoredLicense store = storeOpt.get();
        // Each update goes into its own variable, so all three always run, whereas chaining them
        // with || would stop at the first one that wrote.
        final boolean licenseWritten = updateLicenseMetadataIfNeeded(
            store.license(), license, licenseProvider, licenseCoordinates, forceWrite);

        final boolean textWritten = updateLicenseTextIfNeeded(
            store.text(), licenseProvider, licenseCoordinates, forceWrite);

        final boolean copyrightsWritten = updateCopyrightsIfNeeded(
            store.copyrights(), copyrightProvider, licenseCoordinates, forceWrite);

        if (licenseWritten || textWritten || copyrightsWritten) {
            logger.info("- Seeding {}", licenseCoordinates.gav().toString());
        }
    }

    private boolean updateLicenseMetadataIfNeeded(
            final FileStore<License> licenseFile,
            final License license,
            final LicenseProvider licenseProvider,
            final LicenseCoordinates licenseCoordinates,
            final boolean forceWrite
    ) {
        // Without forceWrite, an existing metadata file is left alone even if the provider has
        // newer data.
        if (forceWrite || licenseFile.get().isEmpty()) {
            final License licenseToWrite = getLicenseMetadataToWrite(
                license, licenseProvider, licenseCoordinates, forceWrite
            );
            // Null means neither a local license nor provider metadata was available, so nothing
            // is written.
            if (licenseToWrite != null) {
                licenseFile.write(licenseRepo.normalize(licenseToWrite));
                return true;
            }
        }
        return false;
    }

    @Nullable
    private static License getLicenseMetadataToWrite(
        @Nullable final License license,
        final LicenseProvider licenseProvider,
        final LicenseCoordinates licenseCoordinates,
        final boolean forceWrite
    ) {
        return forceWrite
            // Prefer the provider's license, falling back to the local one when the provider has none.
            ? getLicenseFromProviderFallbackToLocal(licenseProvider, licenseCoordinates, license)
            // Prefer the local license, asking the provider only when there is no local one.
            : getLicenseFromLocalFallbackToProvider(licenseProvider, licenseCoordinates, license);
    }

    private static License getLicenseFromProviderFallbackToLocal(
        final LicenseProvider licenseProvider,
        final LicenseCoordinates licenseCoordinates,
        final License license
    ) {
        return getLicenseFromProvider(licenseProvider, licenseCoordinates)
            .orElse(license);
    }

    private static License getLicenseFromLocalFallbackToProvider(
        final LicenseProvider licenseProvider,
        final LicenseCoordinates licenseCoordinates,
        final License license
    ) {
        return (license != null)
            ? license
            : getLicenseFromProvider(licenseProvider, licenseCoordinates).orElse(null);
    }

    private static Optional<License> getLicenseFromProvider(
        final LicenseProvider licenseProvider, final LicenseCoordinates licenseCoordinates
    ) {
        // A null provider is tolerated here and treated as having no metadata.
        if (licenseProvider == null) {
            return Optional.empty();
        }
        // Only the name and the expiration date are carried over, and the middle License field is
        // always null. For example, metadata named X with no expiry becomes License(X, null,
        // null).
        return licenseProvider.getLicenseMetadata(licenseCoordinates)
            .map(m -> new License(m.getName(), null, m.getExpirationDate().orElse(null)));
    }

    private boolean updateLicenseTextIfNeeded(
            final FileStore<String> textFile,
            final LicenseProvider licenseProvider,
            final LicenseCoordinates licenseCoordinates,
            final boolean forceWrite
    ) {
        // shouldUpdate has already required a non-null provider, so the call below is made on a
        // real provider. An empty result leaves the text file unchanged.
        if (shouldUpdate(textFile, licenseProvider, forceWrite)) {
            final Optional<String> content = licenseProvider.getLicenseText(licenseCoordinates);
            if (content.isPresent()) {
                textFile.write(content.get());
                return true;
            }
        }
        return false;
    }

    private boolean updateCopyrightsIfNeeded(
            final FileStore<Copyright> copyrightsFile,
            final CopyrightProvider copyrightProvider,
            final LicenseCoordinates licenseCoordinates,
            final boolean forceWrite
    ) {
        if (shouldUpdate(copyrightsFile, copyrightProvider, forceWrite)) {
            final Optional<String> copyrightText = copyrightProvider.getCopyrights(licenseCoordinates);
            if (copyrightText.isPresent()) {
                final Copyright copyright = Copyright.of(copyrightText.get());
                copyrightsFile.write(copyright);
                return true;
            }
        }
        return false;
    }

    private static <T, P> boolean shouldUpdate(
        final FileStore<T> fileStore, final P provider, final boolean forceWrite)
    {
        // A missing provider never updates. Otherwise an update happens on forceWrite or an empty
        // store, so (forceWrite false, non-empty store, provider present) gives false.
        return (forceWrite || fileStore.get().isEmpty()) && provider != null;
    }
}
