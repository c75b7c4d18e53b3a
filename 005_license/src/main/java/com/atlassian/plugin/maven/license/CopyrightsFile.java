package com.atlassian.plugin.maven.license;

import com.atlassian.plugin.maven.license.util.FileUtils;

import java.io.File;
import java.util.Optional;

/**
 * FileStore for reading/writing copyright information of an artifact.
 *
 * <p>The copyright text is stored as a whole in a file named {@code copyrights.txt}
 * within the given directory. Reading wraps the raw file content in a {@link Copyright};
 * writing stores its raw text.</p>
 *
 * @see Copyright
 * @see CopyrightText
 * @see LocalFileSystemFileStore
 */
final class CopyrightsFile extends LocalFileSystemFileStore<Copyright> {
    private static final String COPYRIGHTS_FILE = "copyrights.txt";

    CopyrightsFile(File dir) {
        super(dir, COPYRIGHTS_FILE);
    }

    @Override
    public Optional<Copyright> get() {
        return FileUtils.safeSlurpRaw(getFile()).map(Copyright::of);
    }

    @Override
    protected String convertToString(Copyright value) {
        return value.getRawText();
    }
}
