/*
 * Shared base for browser tests. One headless Chromium and one UpmPagesServer host are started per
 * test class and kept in static fields. Before each test, the host is reset and loaded with the
 * same plugin, product and application records. Helpers write temporary jars whose manifest
 * carries a given key and name.
 */
package com.atlassian.upm.pageobjects;

import com.atlassian.pageobjects.binder.HeadlessChromium;
import com.atlassian.pageobjects.binder.SeleniumPageBinder;
import com.atlassian.pageobjects.elements.GlobalElementFinder;

import devtools.stubs.upm.UpmPagesServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.openqa.selenium.WebDriver;

/** One headless browser and one stand-in host per test class; the plugins are set anew per test. */
abstract class BrowserTest
{
    static UpmPagesServer host;
    static WebDriver driver;
    static SeleniumPageBinder binder;
    static GlobalElementFinder finder;

    @BeforeAll
    static void start() throws IOException
    {
        host = new UpmPagesServer();
        driver = HeadlessChromium.start();
        // Pages are bound against the host's base URL, so their relative URLs resolve to it.
        binder = new SeleniumPageBinder(driver, host.baseUrl());
        finder = new GlobalElementFinder(driver);
    }

    @AfterAll
    static void stop()
    {
        driver.quit();
        host.close();
    }

    @BeforeEach
    void plugins()
    {
        // Resets a host setting that a test may have changed before the records are reloaded.
        host.setPacDisabled(false);
        // Each line is one record with '|'-separated fields; lines starting with product:, app: or
        // available: are records of other kinds than the unprefixed plugin lines.
        host.load(Arrays.asList(
                "com.example.alpha | Alpha | 1.0 | update=1.1 builds=100-200",
                "com.example.beta | Beta | 2.0 | paid builds=300-400",
                "com.example.gamma | Gamma | 1.0 | disabled locked builds=100-150",
                "com.example.delta | Delta | 3.0 | locked",
                "com.example.core | Core | 5.0 | system",
                "product: 150 | 1.5", "product: 250 | 2.5",
                "app: app.alpha | Alpha App | 1.0 | licensed update=1.1 users=12",
                "app: app.bare | Bare App | 2.0",
                "app: app.old | Old App | 3.0 | expired",
                "app: app.full | Full App | 1.0 | licensed limit users=25",
                "app: app.shelf | Shelf App | 1.0 | licensed not-installed",
                "available: app.new | New App | 1.0 | Plans and tracks work"));
    }

    static File pluginJar(String key, String name) throws IOException
    {
        return jar("Bundle-SymbolicName", key, name);
    }

    /** A jar whose manifest names it under the header (no name when the key is null). */
    static File jar(String header, String key, String name) throws IOException
    {
        // The temporary file is removed when the JVM exits.
        File jar = Files.createTempFile("plugin", ".jar").toFile();
        jar.deleteOnExit();
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().putValue("Manifest-Version", "1.0");
        // With a null key only Manifest-Version is written, so the jar names nothing.
        if (key != null)
        {
            // The key gets the ;singleton:=true directive, e.g. com.example.alpha;singleton:=true.
            manifest.getMainAttributes().putValue(header, key + ";singleton:=true");
            manifest.getMainAttributes().putValue("Bundle-Name", name);
        }
        // Closing the stream writes the manifest, giving a jar with no other entries.
        new JarOutputStream(new FileOutputStream(jar), manifest).close();
        return jar;
    }
}
