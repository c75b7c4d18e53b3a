/*
 * Drives the git command line for the licence cache. Each public method runs one or two git
 * commands through `run`, which starts the process with stderr merged into stdout, reads all
 * output, and fails with `GitClientException` on a non-zero exit. Existence and change checks
 * return whether that output is non-blank. Every command but clone runs in `directory`, so the
 * repository must be cloned there before other calls.
 */
package com.atlassian.plugin.maven.license;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * Runs the git command line in the license cache directory.
 */
public class GitClient {
    /**
     * The remote name used to fetch, track, list and push.
     */
    private static final String REMOTE = "origin";

    private final File directory;

    public GitClient(File directory) {
        this.directory = directory;
    }

    /**
     * Runs in the parent of path, which must exist.
     */
    public void clone(String url, String path) throws IOException, GitClientException {
        // Runs in the parent because the target does not exist yet. The absolute form gives a bare
        // relative name a parent directory.
        run(new File(path).getAbsoluteFile().getParentFile(), "clone", url, path);
    }

    public boolean doesLocalBranchExist(String branch) throws IOException, GitClientException {
        // `git branch --list` prints matching branch names, so empty output means no such local
        // branch.
        return !run(directory, "branch", "--list", branch).isBlank();
    }

    public boolean doesRemoteBranchExist(String branch) throws IOException, GitClientException {
        // Contacts the remote. No matching heads gives empty output, while a failure throws
        // instead.
        return !run(directory, "ls-remote", "--heads", REMOTE, branch).isBlank();
    }

    public void switchBranch(String branch) throws IOException, GitClientException {
        run(directory, "checkout", branch);
    }

    public void pull() throws IOException, GitClientException {
        run(directory, "pull");
    }

    public void checkoutNewBranchFromRemote(String localBranch, String remoteBranch) throws IOException, GitClientException {
        // Fetching first creates the `origin/<remoteBranch>` ref that the checkout must track.
        run(directory, "fetch", REMOTE, remoteBranch);
        run(directory, "checkout", "-b", localBranch, "--track", REMOTE + "/" + remoteBranch);
    }

    public void createNewBranchLocally(String branch) throws IOException, GitClientException {
        run(directory, "checkout", "-b", branch);
    }

    public boolean hasChanges() throws IOException, GitClientException {
        // Porcelain output is empty only when the tree is clean, with untracked files counting as
        // changes.
        return !run(directory, "status", "--porcelain").isBlank();
    }

    public void addAll() throws IOException, GitClientException {
        run(directory, "add", "--all");
    }

    public void commit(String message) throws IOException, GitClientException {
        run(directory, "commit", "-m", message);
    }

    public void push(String branch) throws IOException, GitClientException {
        run(directory, "push", REMOTE, branch);
    }

    private static String run(File workingDirectory, String... args) throws IOException, GitClientException {
        List<String> command = new ArrayList<>();
        command.add("git");
        command.addAll(Arrays.asList(args));
        // Merging stderr leaves one pipe to drain, so git can't block on a full unread error
        // stream and error text ends up in the exception message.
        Process process = new ProcessBuilder(command).directory(workingDirectory).redirectErrorStream(true).start();
        // Output is read to its end before waiting, so a chatty command can't fill the pipe and
        // never exit.
        String output = IOUtils.toString(process.getInputStream(), StandardCharsets.UTF_8);
        try {
            int exitCode = process.waitFor();
            if (exitCode != 0) {
                throw new GitClientException(String.join(" ", command) + " failed with exit code " + exitCode + ": " + output);
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag before converting the interruption into an
            // `IOException`.
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while running " + String.join(" ", command), e);
        }
        return output;
    }
}
