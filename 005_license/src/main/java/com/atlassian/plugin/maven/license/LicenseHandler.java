/*
 * Runs the plugin's license goals for a mojo and reads all settings straight from the mojo's
 * fields. Each public method builds its goal with freshly created collaborators, executes it, and
 * replays the returned log entries through the mojo's Maven logger. Every goal gets its dependency
 * license list from createLicenses, which sets up the license repository and then resolves,
 * filters and sorts the project's artifacts. Replay stops at the first error entry, whose
 * exception becomes the goal's failure.
 */
package com.atlassian.plugin.maven.license;

import com.atlassian.plugin.maven.license.exec.DefaultProcessFactory;
import com.atlassian.plugin.maven.license.goal.BomGoal;
import com.atlassian.plugin.maven.license.goal.DownloadGoal;
import com.atlassian.plugin.maven.license.goal.Log;
import com.atlassian.plugin.maven.license.goal.NoticeGoal;
import com.atlassian.plugin.maven.license.goal.OpenSourceGoal;
import com.atlassian.plugin.maven.license.goal.SeedGoal;
import com.atlassian.plugin.maven.license.goal.VerifyGoal;
import com.atlassian.plugin.maven.license.provider.ProvidersFactory;
import com.atlassian.plugin.maven.license.sources.SourceManager;
import com.atlassian.plugin.maven.license.sources.SourcePublisher;
import com.atlassian.plugin.maven.license.sources.SourceResolver;
import com.atlassian.plugin.maven.license.sources.mvn.MavenSourcePublisher;
import com.atlassian.plugin.maven.license.sources.mvn.MavenSourceResolver;
import com.atlassian.plugin.maven.license.sources.npm.DefaultNpmRegistry;
import com.atlassian.plugin.maven.license.sources.npm.NpmRegistry;
import com.atlassian.plugin.maven.license.sources.npm.NpmSourcePublisher;
import com.atlassian.plugin.maven.license.sources.npm.NpmSourceResolver;
import com.atlassian.plugin.maven.license.sources.other.OtherSourcePublisher;
import com.atlassian.plugin.maven.license.sources.other.OtherSourceResolver;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import org.apache.maven.plugin.MojoFailureException;

public class LicenseHandler {
    /**
     * Supplies every setting used here (repository URLs and paths, project, factories) as well as
     * the logger used by log.
     */
    private final AbstractLicenseMojo mojo;

    public LicenseHandler(AbstractLicenseMojo mojo) {
        this.mojo = mojo;
    }

    public void bom(File bomFilepath, boolean deployBom, boolean failOnMissingSources) throws MojoFailureException {
        // createLicenses and createSourceManager each construct their own LicenseRepo, so the
        // clone-or-update step runs twice before this goal starts.
        BomGoal goal = new BomGoal(createLicenses(), createBuildManager(), createSourceManager(), createArtifactWrapperFactory());
        Iterable<Log> logs = goal.execute(bomFilepath, deployBom, failOnMissingSources);

        // An Error entry throws from inside log, so entries after it are never printed.
        for (Log logMsg : logs) {
            log(logMsg);
        }
    }

    public void download(File directory) throws MojoFailureException {
        DownloadGoal goal = new DownloadGoal(createLicenses());

        Iterable<Log> logs = goal.execute(directory);
        for (Log logMsg : logs) {
            log(logMsg);
        }
    }

    public void openSource(boolean deploySources, boolean failOnMissingSources) throws MojoFailureException {
        OpenSourceGoal goal = new OpenSourceGoal(createLicenses(), createSourceManager(), createArtifactWrapperFactory());

        Iterable<Log> logs = goal.execute(deploySources, failOnMissingSources);
        for (Log logMsg : logs) {
            log(logMsg);
        }
    }

    public void verify(VerifyGoal.Args args) throws MojoFailureException {
        // The provider comes from the mojo's provider server URL and API token. createLicenses,
        // createLicenseRepo and createSourceManager each open a LicenseRepo, so three are built
        // here.
        VerifyGoal goal = new VerifyGoal(createLicenses(), createLicenseRepo(), createSourceManager(),
                ProvidersFactory.createWithFallback(mojo.blackDuckServerUrl, mojo.blackDuckApiToken));

        Iterable<Log> logs = goal.execute(args);
        for (Log logMsg : logs) {
            log(logMsg);
        }
    }

    public void seed(String overrideFile, String nonMavenFile, File sourceDirectory, boolean forceWrite) throws MojoFailureException {
        SeedGoal goal = new SeedGoal(createLicenses(), createLicenseRepo());

        Iterable<Log> logs = goal.execute(overrideFile, nonMavenFile, sourceDirectory, forceWrite);
        for (Log logMsg : logs) {
            log(logMsg);
        }
    }

    public void notice(final File outputFile) throws MojoFailureException {
        final NoticeGoal goal = new NoticeGoal(createLicenses());

        final Iterable<Log> logs = goal.execute(outputFile);
        for (Log logMsg : logs) {
            log(logMsg);
        }
    }

    /**
     * Builds a new LicenseRepo on every call, and its constructor clones into cloneRepositoryPath
     * or updates the existing checkout. Git and IO failures become a MojoFailureException so that
     * Maven reports them as a goal failure.
     */
    private LicenseRepo createLicenseRepo() throws MojoFailureException {
        File repoDirectory = new File(mojo.cloneRepositoryPath);
        try {
            return new LicenseRepo(mojo.licenseRepositoryUrl, repoDirectory, new GitClient(repoDirectory));
        } catch (LicenseRepoException | IOException e) {
            throw new MojoFailureException("Unable to initialise license cache repo", e);
        }
    }

    /**
     * Produces the license list that every goal receives. Parse failures in the repository data
     * become a MojoFailureException.
     */
    private List<CompositeLicenseOps> createLicenses() throws MojoFailureException {
        final LicenseRepo licenseRepo = createLicenseRepo();
        try {
            return collectLicensesUsingRepo(licenseRepo);
        } catch (NonMavenPropertiesException | IOException e) {
            throw new MojoFailureException("Unable to parse licenses using license cache repo", e);
        }
    }

    private ArtifactWrapperFactory createArtifactWrapperFactory() {
        return new DefaultArtifactWrapperFactory(mojo.project, mojo.artifactFactory);
    }

    /**
     * Gives SourceManager a fresh repository, the artifact wrapper factory, and the resolver and
     * publisher lists it uses to fetch and publish sources.
     */
    private SourceManager createSourceManager() throws MojoFailureException {
        LicenseRepo licenseRepo = createLicenseRepo();
        ArtifactWrapperFactory artifactWrapperFactory = createArtifactWrapperFactory();
        return new SourceManager(mojo, licenseRepo, getSourceResolverList(), getSourcePublisherList(), artifactWrapperFactory);
    }

    private BuildManager createBuildManager() {
        return new BuildManager(mojo.project, mojo.projectHelper);
    }

    @Nonnull
    private List<CompositeLicenseOps> collectLicensesUsingRepo(LicenseRepo licenseRepo) throws IOException, NonMavenPropertiesException {
        // ArtifactResolver receives the repository's SHA-1 to GAV map. Entries whose license is
        // listed as ignored are dropped, while entries with no license are kept. Sorting compares
        // the GAV's string form character by character, so a version 1.10 sorts before 1.9 when
        // that is the only difference.
        return new ArtifactResolver(mojo, licenseRepo.localSha1s())
                .licenses(licenseRepo)
                .stream()
                .filter(ops -> !isIgnored(ops, licenseRepo))
                .sorted(Comparator.comparing(ops -> ops.artifact().gav().toString()))
                .collect(Collectors.toList());
    }

    @Nonnull
    private List<SourceResolver> getSourceResolverList() {
        // Downloading uses npmDownloadSourcesRepositoryUrl and publishing uses
        // npmPublishSourcesRepositoryUrl, so each list gets its own registry with its own
        // DefaultProcessFactory.
        NpmRegistry sourceNpmRegistry = new DefaultNpmRegistry(this.mojo.npmDownloadSourcesRepositoryUrl, new DefaultProcessFactory());
        return Arrays.asList(new MavenSourceResolver(this.mojo), new NpmSourceResolver(sourceNpmRegistry), new OtherSourceResolver());
    }

    @Nonnull
    private List<SourcePublisher> getSourcePublisherList() {
        NpmRegistry targetNpmRegistry = new DefaultNpmRegistry(this.mojo.npmPublishSourcesRepositoryUrl, new DefaultProcessFactory());
        return Arrays.asList(new MavenSourcePublisher(this.mojo), new NpmSourcePublisher(targetNpmRegistry), new OtherSourcePublisher());
    }

    /**
     * An empty license Optional yields false, so artifacts without a known license are never
     * filtered out as ignored.
     */
    private boolean isIgnored(CompositeLicenseOps ops, LicenseRepo licenseRepo) {
        return ops.license().filter(licenseRepo::isIgnored).isPresent();
    }

    /**
     * Maps each log subtype to the matching Maven log level. An entry of any other type is dropped
     * without output.
     */
    private void log(Log log) throws MojoFailureException {
        if (log instanceof Log.Debug) {
            mojo.getLog().debug(log.message());
        } else if (log instanceof Log.Info) {
            mojo.getLog().info(log.message());
        } else if (log instanceof Log.Warn) {
            mojo.getLog().warn(log.message());
        } else if (log instanceof Log.Error) {
            Log.Error error = (Log.Error) log;

            mojo.getLog().error(error.message());
            // The Error's exception is thrown only after its message is printed, and this ends the
            // caller's loop.
            throw error.exception();
        }
    }
}
