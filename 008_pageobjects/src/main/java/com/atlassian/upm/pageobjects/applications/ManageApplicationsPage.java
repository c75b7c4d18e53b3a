/*
 * Models the application versions and licenses page. It finds installed and available application
 * entries by key, reads top-level messages and flags, and uploads applications or plugins. Binding
 * waits until either the manage container or the permission-denied text shows, so
 * isUserPermittedToViewPage can then tell the two cases apart. Each upload takes a trace
 * checkpoint first and blocks until the shared TraceContext sees an upload success or failure
 * trace.
 */
package com.atlassian.upm.pageobjects.applications;

import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Conditions;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;
import com.atlassian.upm.pageobjects.AuiFlagNotifications;
import com.atlassian.upm.pageobjects.ConfirmDialog;
import com.atlassian.upm.pageobjects.Functions;
import com.atlassian.upm.pageobjects.PluginManager;
import com.atlassian.upm.pageobjects.TraceContext;
import com.atlassian.upm.pageobjects.Tracer;
import com.atlassian.upm.pageobjects.UPMPage;
import com.atlassian.upm.pageobjects.UploadPluginDialog;
import com.atlassian.upm.pageobjects.Waits;
import com.atlassian.upm.test.TestApplication;
import com.google.common.collect.Iterables;

import java.io.File;
import java.net.URI;

import javax.inject.Inject;

import org.hamcrest.Matchers;
import org.openqa.selenium.By;

public class ManageApplicationsPage extends UPMPage
{
    private static final String MANAGE_APPLICATIONS_CONTAINER = "manage-applications-container";

    @Inject private PageBinder binder;
    @Inject private TraceContext traceContext;

    @ElementBy(id = MANAGE_APPLICATIONS_CONTAINER) private PageElement manageAppsContainer;
    /**
     * The within attribute scopes these lists to manageAppsContainer, so lookups in them search
     * only inside that container.
     */
    @ElementBy(id = "manage-applications-list", within = "manageAppsContainer") private PageElement applicationList;
    @ElementBy(id = "manage-applications-available-apps", within = "manageAppsContainer") private PageElement availableAppList;
    @ElementBy(tagName = "body") private PageElement pageBody;
    @ElementBy(id = "upload-application-trigger") private PageElement uploadApplicationButton;
    @ElementBy(id = "manage-apps-progress-dialog") private PageElement uploadProgressDialog;

    @WaitUntil
    public void waitUntilPageIsLoaded()
    {
        // Wait for either manage-applications-container to be visible, or for the permission denied message box
        Poller.waitUntilTrue(Conditions.or(
                Waits.visible(manageAppsContainer),
                Waits.hasText(pageBody, "does not have permission to access this page.")
        ));
    }

    /**
     * Binding InstalledApplication waits until the row is visible, so asking for an application
     * that is not on the page fails on timeout rather than returning an empty result.
     */
    public InstalledApplication getApplication(TestApplication app)
    {
        final PageElement application = getApplicationElement(app);
        return binder.bind(InstalledApplication.class, application);
    }

    public boolean hasApplication(TestApplication app)
    {
        return Waits.elementIsPresentAndVisible(getApplicationElement(app));
    }

    public boolean applicationIsInstalled(TestApplication app)
    {
        // An entry counts as installed only when its version element is shown, so a listed
        // application without a version yields false.
        return Waits.elementIsPresentAndVisible(getApplicationElement(app).find(By.className("application-version")));
    }

    public boolean hasAvailableApplication(TestApplication app)
    {
        return Waits.elementIsPresentAndVisible(getAvailableAppElement(app));
    }

    public AvailableApplication getAvailableApplication(TestApplication app)
    {
        return binder.bind(AvailableApplication.class, getAvailableAppElement(app));
    }

    private PageElement getApplicationElement(TestApplication app)
    {
        // For a key value of app-one, the selector is
        // .application-item[data-application-key="app-one"]; available entries are matched the
        // same way on data-key.
        return applicationList.find(By.cssSelector(".application-item[data-application-key=\"" + app.getKey().value() + "\"]"));
    }

    private PageElement getAvailableAppElement(TestApplication app)
    {
        return availableAppList.find(By.cssSelector(".available-app[data-key=\"" + app.getKey().value() + "\"]"));
    }

    @Override
    protected String getThisTabContentSectionsSelector()
    {
        return ""; //This page does not contain tab sections, so just return empty string.
    }

    @Override
    public String getUrl()
    {
        return "/plugins/servlet/applications/versions-licenses";
    }

    public boolean isUserPermittedToViewPage()
    {
        return Waits.elementIsPresentAndVisible(manageAppsContainer);
    }

    public Iterable<String> getTopLevelMessages()
    {
        // Only direct .aui-message children of the listing match. Guava's transform returns a lazy
        // view, so the text is read when the result is iterated, not when this method returns.
        return Iterables.transform(manageAppsContainer.findAll(By.cssSelector("#manage-applications-listing > .aui-message")), Functions.text());
    }

    public Iterable<AuiFlagNotifications.FlagNotification> getFlagNotifications()
    {
        return binder.bind(AuiFlagNotifications.class).getFlags();
    }

    private UploadPluginDialog openUploadApplicationDialog()
    {
        uploadApplicationButton.click();
        return binder.bind(UploadPluginDialog.class);
    }

    public void uploadApplication(File applicationFile)
    {
        // The checkpoint is taken before the dialog opens, so only traces emitted after it satisfy
        // the wait. The wait ends on the first of the three trace names within the AJAX action
        // timeout, and a failure trace ends it too, so callers must check the outcome themselves.
        Tracer tracer = traceContext.checkpoint();
        openUploadApplicationDialog().uploadFile(applicationFile);
        traceContext.waitForAnyOf(tracer, TimeoutType.AJAX_ACTION, "application-uploaded", "plugin-uploaded", "application-upload-failed");
    }

    public void uploadApplication(URI uri)
    {
        Tracer tracer = traceContext.checkpoint();
        openUploadApplicationDialog().uploadFromUri(uri);
        traceContext.waitForAnyOf(tracer, TimeoutType.AJAX_ACTION, "application-uploaded", "plugin-uploaded", "application-upload-failed");
    }

    public PluginManager uploadPlugin(File pluginFile)
    {
        // Reuses the file upload, then also waits for the progress dialog to leave before binding
        // the plugin manager page.
        uploadApplication(pluginFile);

        // Wait for the upload progress dialog to go away
        Poller.waitUntil(
                uploadProgressDialog.timed().isPresent(),
                Matchers.is(false),
                Waits.PLUGIN_INSTALL_TIMEOUT);

        return binder.bind(PluginManager.class);
    }

    public void awaitEvalSuccess()
    {
        // Takes the tracer from checkpointFromLastKnownTrace rather than a fresh checkpoint as the
        // uploads do, then waits for the eval-success trace within the AJAX action timeout.
        Tracer tracer = traceContext.checkpointFromLastKnownTrace();
        traceContext.waitFor(tracer, "eval-success", TimeoutType.AJAX_ACTION);
    }

    public ConfirmDialog waitForCustomerAgreementDialog()
    {
        // Only binds the dialog with this id; confirming or declining it is left to the caller.
        return binder.bind(ConfirmDialog.class, "customer-agreement-dialog");
    }
}
