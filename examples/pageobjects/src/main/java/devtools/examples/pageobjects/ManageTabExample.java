/*
 * Command-line walkthrough of the plugin-manager pages: it loads a plugins file into a local pages
 * server, opens headless Chromium, lists the manage tab, optionally disables and re-enables one
 * plugin and uninstalls another, and lists again. It then reuses the same driver and binder for
 * the compatibility check, the developer newsletter dialog, one buy flow through the licence
 * pages, the post-action page and the applications page, whose build, app and available keys come
 * from the same file. The driver is quit in a finally block and the server is closed by
 * try-with-resources.
 */
package devtools.examples.pageobjects;

import com.atlassian.pageobjects.binder.HeadlessChromium;
import com.atlassian.pageobjects.binder.SeleniumPageBinder;
import com.atlassian.pageobjects.elements.GlobalElementFinder;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.upm.pageobjects.AuiFlagNotifications;
import com.atlassian.upm.pageobjects.CompatibilityCheck;
import com.atlassian.upm.pageobjects.DacLanding;
import com.atlassian.upm.pageobjects.DeveloperNewsletterDialog;
import com.atlassian.upm.pageobjects.EvalEulaDialog;
import com.atlassian.upm.pageobjects.FakeMacAddonLicensePage;
import com.atlassian.upm.pageobjects.FakeMacHostLicensePage;
import com.atlassian.upm.pageobjects.FakePostActionPage;
import com.atlassian.upm.pageobjects.InstalledPlugin;
import com.atlassian.upm.pageobjects.PluginAction;
import com.atlassian.upm.pageobjects.PluginManager;
import com.atlassian.upm.pageobjects.WebElements;
import com.atlassian.upm.pageobjects.applications.AvailableApplication;
import com.atlassian.upm.pageobjects.applications.FakeShoppingCartApplicationLicensePage;
import com.atlassian.upm.pageobjects.applications.InlineApplicationNotification;
import com.atlassian.upm.pageobjects.applications.InstalledApplication;
import com.atlassian.upm.pageobjects.applications.ManageApplicationsPage;
import com.atlassian.upm.test.TestApplication;

import devtools.stubs.upm.UpmPagesServer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.openqa.selenium.WebDriver;

/**
 * Drives the manage tab of the stand-in plugin-manager pages, holding the plugins of a file, in
 * headless Chromium through the page objects, then one job of each other page, and prints what they read.
 * Arguments: plugins file [key to disable and enable again] [key to uninstall].
 */
public final class ManageTabExample
{
    public static void main(String[] args) throws Exception
    {
        // The plugins file is required; the keys to disable and to uninstall are used only when
        // present.
        if (args.length < 1)
        {
            System.err.println("Usage: ManageTabExample <plugins file> [key to disable and enable] [key to uninstall]");
            System.exit(2);
        }
        try (UpmPagesServer host = new UpmPagesServer())
        {
            // The file's lines are loaded into the server before any page is opened.
            host.load(Files.readAllLines(Paths.get(args[0])));
            WebDriver driver = HeadlessChromium.start();
            // The finally quits the browser even when a page step throws; the enclosing
            // try-with-resources then closes the server.
            try
            {
                SeleniumPageBinder binder = new SeleniumPageBinder(driver, host.baseUrl());
                PluginManager manager = binder.navigateToAndBind(PluginManager.class);
                System.out.println("Manage tab at " + host.baseUrl() + manager.getUrl());
                list(manager);
                if (args.length > 1)
                {
                    // Disable and enable act on the same bound plugin object, and its state is
                    // read back after each action.
                    InstalledPlugin plugin = manager.getPlugin(args[1]);
                    plugin.disable();
                    System.out.println("Disabled " + plugin.getName() + ": disabled=" + plugin.isDisabled()
                            + ", lozenge \"" + plugin.getPrimaryActionLozengeText() + "\"");
                    plugin.enable();
                    System.out.println("Enabled " + plugin.getName() + ": enabled=" + plugin.isEnabled());
                }
                if (args.length > 2)
                {
                    // The name is read before the uninstall so it can still be printed once the
                    // plugin is removed; the plugin is looked up again for the uninstall itself.
                    String name = manager.getPlugin(args[2]).getName();
                    manager.getPlugin(args[2]).uninstall();
                    System.out.println("Uninstalled " + name + ": still listed=" + manager.contains(args[2]));
                }
                list(manager);
                // The file is read a second time here to take its product:, app: and available:
                // lines.
                otherPages(driver, binder, host.baseUrl(), Files.readAllLines(Paths.get(args[0])));
            }
            finally
            {
                driver.quit();
            }
        }
    }

    /** One job of each other page: the product releases and applications are the file's product: and app: lines. */
    private static void otherPages(WebDriver driver, SeleniumPageBinder binder, String baseUrl, List<String> lines)
    {
        // Searches the whole page; used below to find plugin rows, which are then bound one at a
        // time.
        GlobalElementFinder finder = new GlobalElementFinder(driver);
        for (String build : keys(lines, "product:"))
        {
            // A fresh compatibility check page is bound for each build, and the build text from
            // the file must parse as a long or the run stops with NumberFormatException.
            CompatibilityCheck check = binder.navigateToAndBind(CompatibilityCheck.class);
            check.selectVersion(Long.parseLong(build));
            System.out.println("Build " + build + ": compatible " + check.getVisibleCompatiblePlugins() + ", incompatible "
                    + check.getVisibleIncompatiblePlugins() + ", need a product update " + check.getVisibleProductUpdatePlugins()
                    + ", unknown " + check.getVisibleUnknownPlugins() + ", all " + check.getVisiblePlugins()
                    + ", recent release " + check.isRecentProductWarningDisplayed());
        }

        // Opens the landing page, then the newsletter dialog; canSignUp is read before signUp is
        // called.
        DeveloperNewsletterDialog newsletter = binder.navigateToAndBind(DacLanding.class).openNewsletterDialog();
        System.out.println("Developer newsletter dialog: can sign up " + newsletter.canSignUp());
        newsletter.signUp();

        // Returns to the manage tab so its plugin rows can be searched for one with a buy now
        // button.
        binder.navigateToAndBind(PluginManager.class);
        for (PageElement element : finder.findAll(WebElements.PLUGIN))
        {
            // Only the first plugin with a buy now button goes through the licence pages; the
            // break below ends the search after it, and with no such plugin nothing here runs.
            if (binder.bind(InstalledPlugin.class, element).hasBuyNowButton())
            {
                binder.bind(InstalledPlugin.class, element).openPluginDetails();
                WebElements.getActionButton(element, PluginAction.BUY).click();
                // Clicking buy leads to the add-on licence page, which is bound without
                // navigating; its plugin key is kept to build the host licence address.
                FakeMacAddonLicensePage site = binder.bind(FakeMacAddonLicensePage.class);
                System.out.println("Licence site for " + site.getPluginKey() + ": \"" + site.getMessage() + "\", parent SEN "
                        + site.getParentSen() + ", " + site.getUserCount() + " users, " + site.getOrganizationName());
                String key = site.getPluginKey();
                site.setLicenseString("licence key typed on the licence site");
                site.acceptAndPostLicense();
                // Builds the host licence address by hand: product key, SEN and back path are
                // fixed, and the post parameter is the encoded form of
                // /rest/plugin?op=license&key= plus the plugin key, so for key demo.plugin it
                // decodes to /rest/plugin?op=license&key=demo.plugin.
                driver.get(baseUrl + "/plugins/servlet/upm/fake-mac?pluginKey=" + key
                        + "&productKey=host&sen=SEN-0000001&back=%2Fplugins%2Fservlet%2Fupm&post=%2Frest%2Fplugin%3Fop%3Dlicense%26key%3D" + key);
                FakeMacHostLicensePage hostSite = binder.bind(FakeMacHostLicensePage.class);
                System.out.println("Host licence site for " + hostSite.getPluginKey() + ": product " + hostSite.getProductKey() + ", SEN " + hostSite.getSen());
                hostSite.setLicenseString("licence key typed on the host licence site").acceptAndPostLicense();
                break;
            }
        }
        // The post-action page is opened by address with its message in the query, whether or not
        // a buy flow ran above.
        driver.get(baseUrl + "/plugins/servlet/upm/fake-post-action?message=Back+from+the+licence+site");
        FakePostActionPage done = binder.bind(FakePostActionPage.class);
        System.out.println("Post-action page: " + done.getMessage());
        done.close();

        ManageApplicationsPage apps = binder.navigateToAndBind(ManageApplicationsPage.class);
        System.out.println("Applications page, permitted: " + apps.isUserPermittedToViewPage() + ", messages " + apps.getTopLevelMessages());
        for (String key : keys(lines, "app:"))
        {
            InstalledApplication app = apps.getApplication(new TestApplication(key));
            // The version is printed only when the application counts as installed.
            System.out.println("  " + app.getApplicationName() + (apps.applicationIsInstalled(new TestApplication(key)) ? " " + app.getApplicationVersion() : "")
                    + ", " + app.getUserCountDetailsText() + ", " + app.getLicenseDetails());
            // Prints the text of each notification type the application currently shows.
            for (InlineApplicationNotification.Type type : InlineApplicationNotification.Type.values())
            {
                if (app.hasNotificationOfType(type))
                {
                    System.out.println("    " + type + ": " + app.getNotificationOfType(type).getText());
                }
            }
            // An unlicensed application is taken through a trial, checked for an evaluation
            // notice, then sent to the shopping cart.
            if (app.hasNotificationOfType(InlineApplicationNotification.Type.UNLICENSED))
            {
                app.clickTryLink();
                apps.waitForCustomerAgreementDialog().confirm();
                apps.awaitEvalSuccess();
                System.out.println("    tried: evaluation " + app.hasNotificationOfType(InlineApplicationNotification.Type.EVALUATION));
                FakeShoppingCartApplicationLicensePage cart = app.clickBuyLink();
                System.out.println("    shopping cart: \"" + cart.getMessage() + "\" for " + cart.getIdType() + " " + cart.getId()
                        + ", " + cart.getUnitCountString() + " users, " + cart.getEmail());
                // Posting the licence from the cart returns a new applications page object, which
                // replaces apps for the later keys and for the flags below.
                apps = cart.setLicenseString("licence key typed in the shopping cart").acceptAndPostLicense();
            }
        }
        for (String key : keys(lines, "available:"))
        {
            // Each available application is tried through its evaluation agreement dialog, then
            // checked for installation.
            AvailableApplication available = apps.getAvailableApplication(new TestApplication(key));
            System.out.println("  available: " + available.getApplicationName() + ", " + available.getApplicationDescription());
            available.clickTryButton();
            EvalEulaDialog eula = binder.bind(EvalEulaDialog.class);
            System.out.println("    agreement: " + eula.getMessage());
            eula.accept();
            apps.awaitEvalSuccess();
            System.out.println("    installed: " + apps.applicationIsInstalled(new TestApplication(key)));
        }
        // Prints the flags on the last applications page object, after every key has been handled.
        for (AuiFlagNotifications.FlagNotification flag : apps.getFlagNotifications())
        {
            System.out.println("  flag: " + flag.getText());
        }
    }

    /** The first field of the lines of that kind. */
    private static List<String> keys(List<String> lines, String kind)
    {
        List<String> keys = new ArrayList<>();
        for (String line : lines)
        {
            if (line.trim().startsWith(kind))
            {
                // Lines are matched after trimming; the prefix is dropped and the text before the
                // first '|' is kept, trimmed, so " app: core | 7.0" with kind "app:" gives "core",
                // and a bare "app:" gives an empty string.
                keys.add(line.trim().substring(kind.length()).split("\\|")[0].trim());
            }
        }
        return keys;
    }

    private static void list(PluginManager manager)
    {
        System.out.println("User-installed plugins:");
        // Prints each listed plugin with its enabled state and, when it has a primary action
        // button, that button's text.
        for (InstalledPlugin plugin : manager.getPlugins())
        {
            System.out.println("  " + plugin.getName() + (plugin.isEnabled() ? " (enabled)" : " (disabled)")
                    + (plugin.hasPrimaryActionButton() ? ", action: " + plugin.getPrimaryActionRowButtonText() : ""));
        }
    }
}
