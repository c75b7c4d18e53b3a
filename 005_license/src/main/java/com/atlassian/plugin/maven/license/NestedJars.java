/*
 * Finds the Maven coordinates of archives embedded in a project's Atlassian dependencies. apply
 * keeps artifacts that have a file named .jar or .zip and a groupId of com.atlassian or one below
 * it. processZipFile then recurses through TrueZip's view, which lists archive entries as if they
 * were directories. At each level it reports the hits from its children and its own META-INF
 * pom.properties when it is complete. As a fallback it adds a SHA-1 of its bytes, but only when
 * its subtree found nothing and the level is a .jar archive. Each hit keeps the top-level artifact
 * and a GavPath that starts with that artifact's coordinate and gains one entry name per level
 * descended.
 */
package com.atlassian.plugin.maven.license;

import de.schlichtherle.truezip.file.TFile;
import de.schlichtherle.truezip.file.TFileInputStream;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.maven.artifact.Artifact;

/**
 * Walks jar files in the project dependencies for embedded maven gav.
 * If the jar has maven metadata inside, then a list of GAV entries is returned.
 *
 * Ignores non-atlassian artifacts.
 */
public final class NestedJars
{

    /**
     * Also returned by fileExtensionsOfWalkableArtifacts, so this filter and callers of that
     * method see the same set.
     */
    private static final Set<String> WALKABLE_EXTENSIONS = new HashSet<>(Arrays.asList(".jar", ".zip"));

    private NestedJars()
    {
        // utility
    }

    /**
     * Returns the file extensions treated as walkable archives (.jar and .zip).
     */
    public static Set<String> fileExtensionsOfWalkableArtifacts()
    {
        return WALKABLE_EXTENSIONS;
    }

    /**
     * Resolve nested GAVs for the given artifacts. Returns {@link NestedGAV} instances preserving
     * the parent artifact but not resolving nested GAVs to Maven Artifacts.
     *
     * @param artifacts top-level artifacts from the project
     * @return list of nested GAV hits with parent info preserved
     */
    public static List<NestedGAV> apply(List<Artifact> artifacts)
    {
        return artifacts.stream()
                .filter(NestedJars::isWalkableAtlassianArtifact)
                .flatMap(NestedJars::findNestedGavs)
                .collect(Collectors.toList());
    }

    private static boolean isWalkableAtlassianArtifact(Artifact artifact)
    {
        return artifact.getFile() != null
                && hasWalkableExtension(artifact.getFile().getName())
                && isAtlassianGroupId(artifact.getGroupId());
    }

    private static boolean isAtlassianGroupId(String groupId)
    {
        // Matches com.atlassian itself and subgroups such as com.atlassian.jira, but not a group
        // like com.atlassianx.
        return "com.atlassian".equals(groupId) || groupId.startsWith("com.atlassian.");
    }

    private static boolean hasWalkableExtension(String fileName)
    {
        return WALKABLE_EXTENSIONS.stream().anyMatch(fileName::endsWith);
    }

    private static Stream<NestedGAV> findNestedGavs(Artifact artifact)
    {
        GAV gav = new GAV(artifact.getGroupId(), artifact.getArtifactId(), artifact.getVersion());
        GavPath path = GavPath.of(gav.toString());
        return processZipFile(new TFile(artifact.getFile()), path).stream()
                .map(gavPath -> new NestedGAV(artifact, gavPath));
    }

    private static List<GAVWithPath> processZipFile(TFile zip, GavPath path)
    {
        TFile[] fileArray = zip.listFiles();
        // listFiles gives null for a plain file that is neither a directory nor an archive, which
        // ends the recursion at leaves.
        if (fileArray == null)
        {
            return Collections.emptyList();
        }
        List<TFile> files = Arrays.asList(fileArray);

        List<GAVWithPath> nestedGavs = collectNestedGavs(files, path);
        Optional<GAVWithPath> thisGav = findPomPropertiesGav(files, path);
        // Example: a jar at lib/foo.jar with no pom.properties anywhere inside yields one
        // Unresolved SHA entry with path ending lib, foo.jar. A jar with metadata somewhere in its
        // subtree yields a non-empty nested list, so its own SHA is never computed.
        Optional<GAVWithPath> shaGav = nestedGavs.isEmpty() ? computeShaGav(zip, path) : Optional.empty();

        return combineResults(nestedGavs, thisGav, shaGav);
    }

    private static List<GAVWithPath> collectNestedGavs(List<TFile> files, GavPath path)
    {
        return files.stream()
                .flatMap(file -> processZipFile(file, path.append(file.getName())).stream())
                .collect(Collectors.toList());
    }

    private static Optional<GAVWithPath> findPomPropertiesGav(List<TFile> files, GavPath path)
    {
        return files.stream()
                .filter(NestedJars::isPomPropertiesFile)
                .findFirst()
                .flatMap(NestedJars::readGavFromProperties)
                .map(gav -> new GAVWithPath(new MaybeGAV.Resolved(gav), path));
    }

    private static Optional<GAVWithPath> computeShaGav(TFile zip, GavPath path)
    {
        // Directories and non-jar levels, including .zip files, get no SHA fallback; isArchive
        // must also be true for TrueZip to have opened it.
        if (!zip.getName().endsWith(".jar") || !zip.isArchive())
        {
            return Optional.empty();
        }
        return computeSha(zip)
                .map(sha -> new GAVWithPath(new MaybeGAV.Unresolved(sha), path));
    }

    private static List<GAVWithPath> combineResults(
            List<GAVWithPath> nestedGavs,
            Optional<GAVWithPath> thisGav,
            Optional<GAVWithPath> shaGav)
    {
        List<GAVWithPath> result = new ArrayList<>(nestedGavs);
        thisGav.ifPresent(result::add);
        shaGav.ifPresent(result::add);
        return result;
    }

    private static boolean isPomPropertiesFile(TFile file)
    {
        // Requires META-INF somewhere in the path, so a pom.properties elsewhere is ignored;
        // findFirst takes at most one per directory level.
        return "pom.properties".equals(file.getName()) && file.getPath().contains("META-INF");
    }

    private static Optional<GAV> readGavFromProperties(TFile file)
    {
        try (TFileInputStream in = new TFileInputStream(file))
        {
            Properties props = new Properties();
            props.load(in);
            return createGav(props);
        } catch (IOException e)
        {
            return Optional.empty();
        }
    }

    private static Optional<GAV> createGav(Properties props)
    {
        String g = props.getProperty("groupId");
        String a = props.getProperty("artifactId");
        String v = props.getProperty("version");
        // If any of the three keys is missing, no coordinate is produced rather than a partial
        // one.
        return (g != null && a != null && v != null)
                ? Optional.of(new GAV(g, a, v))
                : Optional.empty();
    }

    private static Optional<String> computeSha(TFile archiveFile)
    {
        // toNonArchiveFile makes TrueZip read the jar's stored bytes instead of treating it as a
        // directory, so the digest covers the file as packed.
        try (TFileInputStream in = new TFileInputStream(archiveFile.toNonArchiveFile()))
        {
            return Optional.of(DigestUtils.shaHex(new BufferedInputStream(in)));
        } catch (IOException e)
        {
            return Optional.empty();
        }
    }
}
