/*
 * Keeps a local Git clone of the license repository and answers lookups from its files. The
 * constructor clones or updates the checkout and selects the branch before any field is set. The
 * stored-license reader, name normalization, the ignored, sources and forbidden name lists, and
 * the SHA-1 map are each created on first use and then reused, so they reflect the files as they
 * were at that first read. Edits made in the cache are committed and pushed with commitAndPush.
 */
package com.atlassian.plugin.maven.license;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public class LicenseRepo {
    private static final String DEFAULT_BRANCH = "master";

    private final File cache;
    private final String branch;
    private final GitClient gitClient;

    /**
     * These fields are set lazily by the lookup methods below, and null means the data has not
     * been loaded yet.
     */
    private FolderLicenseRepo folderLicenseRepo;
    private Merge merge;
    private LicenseNamesFromFile ignoredLicenses;
    private LicenseNamesFromFile sources;
    private LicenseNamesFromFile forbiddenLicenses;
    private Map<String, GAV> localSha1sCache;

    public LicenseRepo(String url, File cache, GitClient gitClient) throws LicenseRepoException, IOException {
        this(url, DEFAULT_BRANCH, cache, gitClient);
    }

    public LicenseRepo(String url, String branch, File cache, GitClient gitClient) throws LicenseRepoException, IOException {
        createOrUpdate(url, branch, cache, gitClient);
        this.gitClient = gitClient;
        this.cache = cache;
        this.branch = branch;
    }

    public Optional<StoredLicense> get(GAV gav) {
        if (folderLicenseRepo == null) {
            this.folderLicenseRepo = new FolderLicenseRepo(cache);
        }
        return folderLicenseRepo.get(gav);
    }

    public License normalize(License license) {
        if (merge == null) {
            this.merge = new Merge(cache);
        }
        return merge.normalize(license);
    }

    public boolean isIgnored(License license) {
        if (ignoredLicenses == null) {
            this.ignoredLicenses = new LicenseNamesFromFile(cache, "license.ignored");
        }
        return isLicenseContained(ignoredLicenses, license);
    }

    public boolean requiresSource(License license) {
        if (sources == null) {
            this.sources = new LicenseNamesFromFile(cache, "license.sources");
        }
        return isLicenseContained(sources, license);
    }

    public boolean isForbidden(License license) {
        if (forbiddenLicenses == null) {
            this.forbiddenLicenses = new LicenseNamesFromFile(cache, "license.forbidden");
        }
        return isLicenseContained(forbiddenLicenses, license);
    }

    public Map<String, GAV> localSha1s() {
        if (localSha1sCache == null) {
            // Every later call returns this same map instance.
            localSha1sCache = LocalSha1s.apply(cache);
        }
        return localSha1sCache;
    }

    /**
     * A push happens only when commit actually created a commit. Git errors become
     * LicenseRepoException, while IOException passes through unchanged.
     */
    public void commitAndPush(String message) throws IOException, LicenseRepoException {
        try {
            if (commit(message)) {
                gitClient.push(branch);
            }
        } catch (GitClientException e) {
            throw new LicenseRepoException("Failed to commit and push changes", e);
        }
    }

    private static void createOrUpdate(String url, String branch, File cache, GitClient gitClient) throws IOException, LicenseRepoException {
        try {
            // An existing directory is treated as a checkout and updated in place. Otherwise it is
            // cloned fresh.
            if (cache.exists()) {
                switchToBranchAndUpdate(branch, gitClient);
            } else {
                cloneAndSwitchToBranchIfNotDefault(url, branch, cache, gitClient);
            }
        } catch (GitClientException e) {
            throw new LicenseRepoException("Failed to create or update license repository", e);
        }
    }

    private static void switchToBranchAndUpdate(String branch, GitClient gitClient) throws IOException, GitClientException {
        // An existing local branch is pulled only if it also exists remotely, so a branch that
        // exists only locally is just switched to.
        if (gitClient.doesLocalBranchExist(branch)) {
            gitClient.switchBranch(branch);
            if (gitClient.doesRemoteBranchExist(branch)) {
                gitClient.pull();
            }
        } else {
            // If the branch exists on neither side, master is checked out and pulled first, so the
            // branch is created while the updated default branch is checked out. If the branch
            // exists remotely, that step is skipped.
            if (!gitClient.doesRemoteBranchExist(branch)) {
                gitClient.switchBranch(DEFAULT_BRANCH);
                gitClient.pull();
            }
            createNewOrCheckoutRemoteBranch(branch, gitClient);
        }
    }

    private static void cloneAndSwitchToBranchIfNotDefault(String url, String branch, File cache, GitClient gitClient) throws IOException, GitClientException {
        FileUtils.forceMkdirParent(cache);
        gitClient.clone(url, cache.getAbsolutePath());

        if (!DEFAULT_BRANCH.equals(branch)) {
            createNewOrCheckoutRemoteBranch(branch, gitClient);
        }
    }

    /**
     * The order of preference is an existing local branch, then a new local branch from the remote
     * one of the same name, then a brand-new local branch.
     */
    private static void createNewOrCheckoutRemoteBranch(String branch, GitClient gitClient) throws IOException, GitClientException {
        if (gitClient.doesLocalBranchExist(branch)) {
            gitClient.switchBranch(branch);
        } else if (gitClient.doesRemoteBranchExist(branch)) {
            gitClient.checkoutNewBranchFromRemote(branch, branch);
        } else {
            gitClient.createNewBranchLocally(branch);
        }
    }

    private boolean commit(String message) throws IOException, GitClientException {
        // When there are no changes, nothing is staged or committed, and returning false tells
        // commitAndPush to skip the push.
        if (!gitClient.hasChanges()) {
            return false;
        }

        gitClient.addAll();
        gitClient.commit(message);

        return true;
    }

    private boolean isLicenseContained(LicenseNamesFromFile licenseNamesFromFile, License license) {
        // A name such as MIT|Apache-2.0 is split at | into two names. Each is normalized through
        // Merge, and the license counts as listed if any normalized name is in the file.
        // StringUtils.split drops empty parts, so MIT|| yields only MIT.
        return Arrays.stream(StringUtils.split(license.name(), "|"))
                .map(License::new)
                .map(this::normalize)
                .map(License::name)
                .anyMatch(licenseNamesFromFile::contains);
    }
}
