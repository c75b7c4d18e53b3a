/*
 * Collects license and notice texts from a jar, including files in archives nested at any depth,
 * by recursing through TrueZip's archive-as-directory view. A file counts when its name, ignoring
 * case, is licence, license or notice, optionally followed by .txt. Each match is read as UTF-8,
 * and files that fail to read are dropped. apply returns empty when nothing matched, otherwise all
 * texts joined by newlines.
 */
package com.atlassian.plugin.maven.license;

import de.schlichtherle.truezip.file.TFile;
import de.schlichtherle.truezip.file.TFileInputStream;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nonnull;

import org.apache.commons.io.IOUtils;

/**
 * Extracts LICENSE and NOTICE file content from within JAR archives.
 */
public final class NestedLicenseFiles
{
    private static final Pattern LICENSE_FILE_PATTERN = Pattern.compile("(?i)licen[cs]e(?:\\.txt)?|notice(?:\\.txt)?");

    private NestedLicenseFiles()
    {
        // utility
    }

    /**
     * Finds and concatenates all LICENSE and NOTICE files from the given resolved jar file.
     */
    public static Optional<String> apply(File resolvedFile)
    {
        List<LicenseFileContent> contents = findLicenseFiles(new TFile(resolvedFile));
        if (contents.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(combineContents(contents));
    }

    private static List<LicenseFileContent> findLicenseFiles(TFile zip)
    {
        TFile[] files = zip.listFiles();
        if (files == null) {
            return Collections.emptyList();
        }

        return Stream.concat(
                    nestedContents(files),
                    directContents(files))
                .collect(Collectors.toList());
    }

    private static Stream<LicenseFileContent> nestedContents(TFile[] files)
    {
        return Arrays.stream(files)
                .flatMap(file -> findLicenseFiles(file).stream());
    }

    private static Stream<LicenseFileContent> directContents(TFile[] files)
    {
        return Arrays.stream(files)
                .filter(NestedLicenseFiles::isLicenseFile)
                .flatMap(NestedLicenseFiles::readContent);
    }

    private static boolean isLicenseFile(TFile file)
    {
        return file.isFile() && LICENSE_FILE_PATTERN.matcher(file.getName()).matches();
    }

    private static Stream<LicenseFileContent> readContent(TFile file)
    {
        return readFileContent(file)
                .map(s -> licenseContentStream(file, s))
                .orElseGet(Stream::empty);
    }

    @Nonnull
    private static Stream<LicenseFileContent> licenseContentStream(TFile file, String content)
    {
        // The name is lowercased so that case does not affect the ordering in combineContents.
        return Stream.of(new LicenseFileContent(file.getName().toLowerCase(), content));
    }

    private static Optional<String> readFileContent(TFile file)
    {
        // toNonArchiveFile reads the entry as plain bytes even if TrueZip would treat its name as
        // an archive.
        try (TFileInputStream in = new TFileInputStream(file.toNonArchiveFile())) {
            return Optional.of(IOUtils.toString(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            return Optional.empty();
        }
    }

    private static String combineContents(List<LicenseFileContent> contents)
    {
        // Reverse name order puts notice texts before license texts, for example notice.txt,
        // notice, license.txt, license, licence. The sort is stable, so equal names keep discovery
        // order, nested archives before direct entries.
        return contents.stream()
                .sorted(Comparator.comparing(LicenseFileContent::name).reversed())
                .map(LicenseFileContent::content)
                .collect(Collectors.joining("\n"));
    }
}
