/*
 * Shared base for the plugin's license goals. Maven injects the parameters and build components
 * below into public fields, and helpers such as LicenseHandler and ArtifactCollector read those
 * fields straight from the mojo instance. Subclasses get a handler through getHandler. They finish
 * archive work with cleanupTruezip, which unmounts TrueZIP's virtual file systems. Each parameter
 * that names a property can also be set from the command line through that property.
 */
package com.atlassian.plugin.maven.license;

import de.schlichtherle.truezip.file.TVFS;
import de.schlichtherle.truezip.fs.FsSyncException;

import java.util.List;

import org.apache.maven.artifact.factory.ArtifactFactory;
import org.apache.maven.artifact.manager.WagonManager;
import org.apache.maven.artifact.repository.ArtifactRepository;
import org.apache.maven.execution.MavenSession;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugins.annotations.Component;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.project.MavenProject;
import org.apache.maven.project.MavenProjectBuilder;
import org.apache.maven.project.MavenProjectHelper;

public abstract class AbstractLicenseMojo extends AbstractMojo {

    @Parameter(property = "license.licenseRepositoryUrl", defaultValue = "ssh://git@git.example:7997/cp/licenses.git")
    public String licenseRepositoryUrl;

    /**
     * Path to a properties file listing dependencies outside Maven. When null, ArtifactCollector
     * returns no such artifacts; otherwise it parses the file with NonMavenProperties.
     */
    @Parameter(property = "license.nonMavenDependenciesFile")
    public String nonMavenDependenciesFile;

    @Parameter(property = "license.resolveNestedArtifacts", defaultValue = "true")
    public boolean resolveNestedArtifacts;

    @Parameter(property = "license.resolveNestedArtifactsHard", defaultValue = "true")
    public boolean resolveNestedArtifactsHard;

    @Parameter(property = "license.skip", defaultValue = "false")
    public boolean skip;

    @Component
    public MavenProject project;

    @Component
    public MavenSession session;

    @Component
    public MavenProjectHelper projectHelper;

    /**
     * Every module of the current build. ArtifactCollector walks each one, skips modules whose
     * license.scope property is an ignored scope, and merges the dependency artifacts of the rest.
     */
    @Parameter(required = true, property = "reactorProjects")
    public List<MavenProject> reactorProjects;

    /**
     * Paths to package.json files. ArtifactCollector resolves each entry on its own with
     * PackageJsonArtifactResolver, and a null list yields no artifacts.
     */
    @Parameter(property = "license.packageJsonFiles")
    public List<String> packageJsonFilesPaths;

    @Parameter(property = "license.sbomPath")
    public String sbomPath;

    @Parameter(property = "license.mergeNonMavenDependenciesWithSbom", defaultValue = "true")
    public boolean mergeNonMavenDependenciesWithSbom;

    /**
     * Passed with remoteRepositories to MavenProjectBuilder when a dependency's own project model
     * is built on demand.
     */
    @Parameter(defaultValue = "${localRepository}")
    public ArtifactRepository localRepository;

    /**
     * Ignore Artifacts for which the defined groupId and artifactId appear in the path to the artifact.
     * Format: groupId:artifactID as a comma-delimited list. e.g. org.example:example-core
     * <p>
     * If the value is null, no artifact trees are ignored
     */
    @Parameter(property = "license.ignoredArtifactsTrees")
    public String ignoredArtifactsTrees;

    /**
     * Ignore reactor projects whose license.scope property is in this list
     */
    @Parameter(property = "license.ignoredLicenseScopes", defaultValue = "ignore,test")
    public String ignoredLicenseScopes;

    /**
     * Ignore Maven Artifacts that have a scope in this list
     */
    @Parameter(property = "license.ignoredMavenScopes", defaultValue = "test")
    public String ignoredMavenScopes;

    @Parameter(defaultValue = "${project.remoteArtifactRepositories}")
    public List<ArtifactRepository> remoteRepositories;

    /**
     * Repository to publish POM-only artifacts
     */
    @Parameter(property = "license.repositoryUrl", defaultValue = "https://packages.example/license/", required = true)
    public String repositoryUrl;

    /**
     * Repository ID to be used to publish POM-only artifacts
     */
    @Parameter(property = "license.repositoryId", defaultValue = "maven-atlassian-com", required = true)
    public String repositoryId;

    /**
     * NPM to publish source code archive
     */
    @Parameter(property = "license.npmPublishSourcesRepositoryUrl", defaultValue = "https://packages.example/artifactory/api/npm/npm-license/")
    public String npmPublishSourcesRepositoryUrl;

    /**
     * NPM to download source code archive
     */
    @Parameter(property = "license.npmDownloadSourcesRepositoryUrl", defaultValue = "https://packages.example/artifactory/api/npm/npm-external/")
    public String npmDownloadSourcesRepositoryUrl;

    @Component
    public ArtifactFactory artifactFactory;
    @Component
    public MavenProjectBuilder mavenProjectBuilder;
    @Component
    public WagonManager wagonManager;
    @Component
    public org.apache.maven.artifact.resolver.ArtifactResolver artifactResolver;

    /**
     * Directory for the cloned repository, which defaults to a subfolder of the project's build
     * directory.
     */
    @Parameter(property = "license.cloneRepositoryPath", defaultValue = "${project.build.directory}/atlassian-license-maven-plugin")
    public String cloneRepositoryPath;

    @Parameter(property = "license.blackDuckApiToken")
    public String blackDuckApiToken;

    @Parameter(property = "license.blackDuckServerUrl", defaultValue = "https://blackduck.example")
    public String blackDuckServerUrl;

    /**
     * Each call builds a new LicenseHandler bound to this mojo, so the handler reads the field
     * values as injected for this execution. Subclasses may override it to supply a different
     * handler.
     */
    protected LicenseHandler getHandler() {
        return new LicenseHandler(this);
    }

    /**
     * Cannot be overridden. TVFS.umount commits pending changes to archives opened through TrueZIP
     * and unmounts them. A sync failure is only logged as a warning, so it does not fail the goal.
     */
    protected final void cleanupTruezip() {
        try {
            TVFS.umount();
        } catch (FsSyncException ex) {
            getLog().warn(ex);
        }
    }
}
