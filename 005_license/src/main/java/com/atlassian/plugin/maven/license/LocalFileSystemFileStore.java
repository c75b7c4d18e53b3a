package com.atlassian.plugin.maven.license;

import com.atlassian.plugin.maven.license.util.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Base implementation for FileStore implementations that still use a local file to cache and retrieve content.
 */
abstract class LocalFileSystemFileStore<T> implements FileStore<T>
{

    private final File dir;
    private final File file;

    /**
     * The file always sits directly inside dir.
     */
    protected LocalFileSystemFileStore(File dir, String fileName)
    {
        this.dir = dir;
        this.file = new File(dir, fileName);
    }

    @Override
    public final void write(T value) {
        // The directory is created on every write, so a store can be written before its directory
        // exists. forceMkdir does nothing when it already exists.
        ensureDirectoryExists();

        String content = convertToString(value);
        FileUtils.writeContent(file, content);
    }

    /**
     * Convert the given value to a string that will be written to disk.
     */
    protected abstract String convertToString(T value);

    protected File getFile()
    {
        return file;
    }

    private void ensureDirectoryExists() {
        try
        {
            org.apache.commons.io.FileUtils.forceMkdir(dir);
        } catch (IOException e)
        {
            // Wrapped unchecked because write declares no checked exceptions.
            throw new RuntimeException("Failed to create directory: " + dir, e);
        }
    }
}
