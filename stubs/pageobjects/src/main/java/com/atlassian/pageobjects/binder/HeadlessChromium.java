// Replacement for the page-object framework's browser start-up (library not served by Maven Central):
// starts Debian's chromium through chromium-driver, headless, with a fresh profile.
package com.atlassian.pageobjects.binder;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeDriverService;
import org.openqa.selenium.chrome.ChromeOptions;

public final class HeadlessChromium
{
    /** Kept so its level stays: Selenium warns on every start when it ships no DevTools for this Chromium. */
    private static final Logger CDP_LOGGER = Logger.getLogger("org.openqa.selenium.devtools.CdpVersionFinder");

    private HeadlessChromium()
    {
    }

    /**
     * The driver and browser paths default to Debian's and can be set with the system properties
     * chromedriver.path and chromium.path; the profile folder is removed when the JVM exits.
     */
    public static WebDriver start()
    {
        CDP_LOGGER.setLevel(Level.SEVERE);
        try
        {
            Path profile = Files.createTempDirectory("chromium-profile");
            Runtime.getRuntime().addShutdownHook(new Thread(() -> delete(profile)));
            ChromeOptions options = new ChromeOptions()
                    .setBinary(System.getProperty("chromium.path", "/usr/lib/chromium/chromium"))
                    .addArguments("--headless", "--no-sandbox", "--disable-gpu", "--disable-dev-shm-usage",
                            "--disable-background-networking", "--disable-component-update", "--disable-sync",
                            "--no-first-run", "--window-size=1280,1024", "--user-data-dir=" + profile);
            ChromeDriverService service = new ChromeDriverService.Builder()
                    .usingDriverExecutable(new File(System.getProperty("chromedriver.path", "/usr/bin/chromedriver")))
                    .build();
            return new ChromeDriver(service, options);
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    private static void delete(Path dir)
    {
        try (Stream<Path> files = Files.walk(dir))
        {
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
        catch (IOException ignored)
        {
            // a profile left in the temporary folder does no harm
        }
    }
}
