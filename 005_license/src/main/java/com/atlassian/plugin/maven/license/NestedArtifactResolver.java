/*
 * Turns a project's artifact list into NestedArtifact entries for license checking. Each artifact
 * is listed first as itself with an empty path. When the mojo's resolveNestedArtifacts flag is
 * set, every coordinate that NestedJars finds inside Atlassian jars follows. Coordinates read from
 * embedded pom metadata are used directly. Entries known only by SHA are looked up through
 * ShaLookupService, using the local sha cache and a Wagon to the configured repository, and only
 * when resolveNestedArtifactsHard is also set. Each nested coordinate becomes a jar Artifact
 * resolved against the mojo's local and remote repositories. All configuration and Maven
 * components come from the mojo's fields, read at call time.
 */
package com.atlassian.plugin.maven.license;

import com.atlassian.plugin.maven.license.artifact.ArtifactResolutionRequestFactory;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.artifact.resolver.ArtifactResolutionResult;

/**
 * Resolves nested Maven artifacts from jar dependencies by walking them for embedded GAV metadata.
 */
final class NestedArtifactResolver
{
    private final AbstractLicenseMojo mojo;
    private final Map<String, GAV> localSha1s;

    NestedArtifactResolver(AbstractLicenseMojo mojo, Map<String, GAV> localSha1s)
    {
        this.mojo = mojo;
        this.localSha1s = localSha1s;
    }

    /**
     * Resolves all nested artifacts for the given project artifacts: the direct artifacts themselves,
     * optionally nested jars with embedded GAV metadata, and optionally unresolved
     * jars via SHA lookup against the remote repository.
     */
    List<NestedArtifact> resolve(List<Artifact> artifacts)
    {
        // Direct artifacts come first in the result, nested ones after, each group in the order
        // its stream produces them.
        return Stream.concat(directArtifacts(artifacts), nestedArtifacts(artifacts))
                .collect(Collectors.toList());
    }

    private Stream<NestedArtifact> directArtifacts(List<Artifact> artifacts)
    {
        return artifacts.stream()
                .map(a -> new NestedArtifact(a, a, GavPath.empty()));
    }

    private Stream<NestedArtifact> nestedArtifacts(List<Artifact> artifacts)
    {
        return mojo.resolveNestedArtifacts
                ? resolveNestedGavs(artifacts).stream().map(this::toNestedArtifact)
                : Stream.empty();
    }

    private NestedArtifact toNestedArtifact(ResolvedGAV resolved)
    {
        return new NestedArtifact(resolved.parent(), lookupArtifact(resolved.gav()), resolved.path());
    }

    private List<ResolvedGAV> resolveNestedGavs(List<Artifact> artifacts)
    {
        // With hard resolution on, NestedJars.apply walks the archives twice, once for the
        // resolved stream and once in lookupUnresolvedBySha.
        return Stream.concat(resolvedGavs(artifacts), unresolvedGavs(artifacts))
                .collect(Collectors.toList());
    }

    private Stream<ResolvedGAV> resolvedGavs(List<Artifact> artifacts)
    {
        return streamNestedGavs(artifacts)
                .filter(nested -> nested.gav().gav().isResolved())
                .map(this::toResolvedGav);
    }

    private Stream<ResolvedGAV> unresolvedGavs(List<Artifact> artifacts)
    {
        return mojo.resolveNestedArtifactsHard
                ? lookupUnresolvedBySha(artifacts)
                : Stream.empty();
    }

    private ResolvedGAV toResolvedGav(NestedGAV nested)
    {
        // The cast relies on resolvedGavs having kept only entries whose isResolved is true;
        // extractSha relies on the opposite filter.
        MaybeGAV.Resolved resolved = (MaybeGAV.Resolved) nested.gav().gav();
        return new ResolvedGAV(nested.parent(), resolved.gav(), nested.gav().path());
    }

    private Stream<ResolvedGAV> lookupUnresolvedBySha(List<Artifact> artifacts)
    {
        // The service and its Wagon are created only on the hard path, once per resolve call, so
        // no repository is contacted for SHA lookups when the flag is off.
        ShaLookupService shaService = createShaLookupService();

        return streamNestedGavs(artifacts)
                .filter(nested -> !nested.gav().gav().isResolved())
                .map(nested -> new ShaLookupRequest(nested, extractSha(nested)))
                .map(shaService::lookup)
                .filter(Optional::isPresent)
                .map(Optional::get);
    }

    private ShaLookupService createShaLookupService()
    {
        WagonFactory factory = new WagonFactory(mojo.wagonManager);
        Wagon wagon = factory.apply(mojo.repositoryId, mojo.repositoryUrl);
        return new ShaLookupService(mojo.getLog(), localSha1s, wagon);
    }

    private String extractSha(NestedGAV nested)
    {
        MaybeGAV.Unresolved unresolved = (MaybeGAV.Unresolved) nested.gav().gav();
        return unresolved.sha();
    }

    private Stream<NestedGAV> streamNestedGavs(List<Artifact> artifacts)
    {
        return NestedJars.apply(artifacts).stream();
    }

    private Artifact lookupArtifact(GAV gav)
    {
        // Every nested coordinate is requested as a compile-scope jar, whatever its real
        // packaging.
        Artifact artifact = mojo.artifactFactory.createArtifact(gav.g(), gav.a(), gav.v(), "compile", "jar");
        return resolveArtifact(artifact);
    }

    private Artifact resolveArtifact(Artifact artifact)
    {
        try
        {
            ArtifactResolutionResult result = mojo.artifactResolver.resolve(
                    ArtifactResolutionRequestFactory.withRepositories(
                            mojo.localRepository,
                            mojo.remoteRepositories
                    ).create(artifact)
            );
            // A failed or throwing resolution is logged as a warning and the artifact is still
            // returned, so one bad coordinate does not stop the rest of the list.
            if (!result.isSuccess())
            {
                mojo.getLog().warn(artifact.getId() + " resolution failed");
            }
        } catch (Exception e)
        {
            mojo.getLog().warn(artifact.getId() + " resolution failed: " + e.getMessage());
        }
        return artifact;
    }
}
