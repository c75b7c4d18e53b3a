/*
 * Publishes Maven source artifacts to the configured repository. publish first asks a wagon for
 * that repository whether the artifact's path already exists. Only when it does not does it run
 * the deploy plugin's deploy-file goal in a child Maven invocation. The child gets a temporary
 * copy of the file, the session's user properties and fixed coordinates. A non-zero exit becomes
 * an Exception, which SourceManager logs and reports as false.
 */
package com.atlassian.plugin.maven.license.sources.mvn;

import com.atlassian.plugin.maven.license.AbstractLicenseMojo;
import com.atlassian.plugin.maven.license.ArtifactWrapper;
import com.atlassian.plugin.maven.license.GAV;
import com.atlassian.plugin.maven.license.PackageManager;
import com.atlassian.plugin.maven.license.Wagon;
import com.atlassian.plugin.maven.license.WagonFactory;
import com.atlassian.plugin.maven.license.sources.SourcePublisher;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.Properties;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.shared.invoker.DefaultInvocationRequest;
import org.apache.maven.shared.invoker.DefaultInvoker;
import org.apache.maven.shared.invoker.InvocationResult;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Deploys a file to repositoryUrl (with repositoryId's credentials) by running deploy-file in a
 * separate Maven. An artifact already in that repository is left as it is.
 */
public class MavenSourcePublisher implements SourcePublisher {
    private static final Logger logger = LoggerFactory.getLogger(MavenSourcePublisher.class);

    private final AbstractLicenseMojo mojo;

    public MavenSourcePublisher(AbstractLicenseMojo mojo) {
        this.mojo = mojo;
    }

    @Override
    public boolean canHandle(ArtifactWrapper artifact) {
        // Accepts every Maven artifact, so it takes precedence over any Maven publisher placed
        // after it in SourceManager's list.
        return artifact.packageManager() == PackageManager.MVN;
    }

    @Override
    public void publish(ArtifactWrapper artifact, Path file) throws Exception {
        Artifact target = artifact.getArtifact();
        Wagon wagon = new WagonFactory(mojo.wagonManager).apply(mojo.repositoryId, mojo.repositoryUrl);
        boolean deployed;
        try {
            // The path inside the target repository is computed with the local repository's
            // layout.
            deployed = wagon.exists(mojo.localRepository.pathOf(target));
        } finally {
            // Disconnects even when exists throws. That exception then leaves publish, and
            // SourceManager treats it as a failed deploy.
            wagon.disconnect();
        }
        if (deployed) {
            logger.info("{} is already deployed", target.getId());
            return;
        }
        deploy(artifact.gav(), target.getClassifier(), target.getType(), file);
    }

    private void deploy(GAV gav, String classifier, String packaging, Path file) throws Exception {
        DefaultInvocationRequest request = new DefaultInvocationRequest();
        // The deploy plugin version is pinned, so the child build does not depend on plugin
        // version resolution.
        request.setGoals(Collections.singletonList("org.apache.maven.plugins:maven-deploy-plugin:2.8.1:deploy-file"));
        request.setShowErrors(true);
        // Batch mode keeps the child Maven from prompting for input.
        request.setBatchMode(true);

        // deploy-file reads a temporary copy, which is removed whatever the outcome.
        File tempFile = File.createTempFile("temp", "." + packaging);
        // A fixed folder under the system temp directory is the child build's working directory.
        // mkdir returns false when the folder already exists, and that result is ignored.
        File tempFolder = new File(System.getProperty("java.io.tmpdir"), "license-maven-plugin-temp-directory");
        tempFolder.mkdir();
        request.setBaseDirectory(tempFolder);
        try {
            Files.copy(file, tempFile.toPath(), StandardCopyOption.REPLACE_EXISTING);

            Properties arguments = new Properties();
            // User properties go in first so the fixed keys below replace any of the same name.
            arguments.putAll(mojo.session.getUserProperties());
            arguments.put("groupId", gav.g());
            arguments.put("artifactId", gav.a());
            arguments.put("version", gav.v());
            arguments.put("classifier", classifier);
            // packaging carries the target's type, which is also the temp file's suffix, such as
            // .jar.
            arguments.put("packaging", packaging);
            // With generatePom false, deploy-file uploads only the given file and no POM.
            arguments.put("generatePom", "false");
            arguments.put("file", tempFile.getAbsolutePath());
            arguments.put("url", mojo.repositoryUrl);
            arguments.put("repositoryId", mojo.repositoryId);
            request.setProperties(arguments);

            InvocationResult result = new DefaultInvoker().execute(request);
            if (result.getExitCode() != 0) {
                // Keeps the invoker's execution exception as the cause.
                throw new Exception("deploy-file of " + gav + " ended with exit code " + result.getExitCode(), result.getExecutionException());
            }
            logger.info("Deployed {}:{}:{} to {}", gav, packaging, classifier, mojo.repositoryUrl);
        } finally {
            tempFile.delete();
            // File.delete removes a folder only when it is empty, so the folder stays if anything
            // else is in it.
            tempFolder.delete();
        }
    }
}
