/*
 * Serves the HTML admin page for the countdown license configuration. A GET from a user who is not
 * logged in or not a system administrator is redirected to the login page, with the full current
 * URL, query string included, passed as the return address. Admins get the Velocity template
 * rendered straight into the response writer. IO and rendering failures are logged rather than
 * rethrown, so the client may receive an incomplete or empty page.
 */
package com.cyririx.confluence.plugins;

import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.templaterenderer.RenderingException;
import com.atlassian.templaterenderer.TemplateRenderer;

import java.io.IOException;
import java.net.URI;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

@Scanned
public class CountdownConfigServlet extends HttpServlet {

    private static final Logger log = Logger.getLogger("com.akeles.plugins.countdown.CountdownConfigServlet");

    private final LoginUriProvider loginUriProvider;

    private final TemplateRenderer templateRenderer;

    private final UserManager userManager;

    public CountdownConfigServlet(@ComponentImport LoginUriProvider loginUriProvider,
                                  @ComponentImport TemplateRenderer templateRenderer,
                                  @ComponentImport UserManager userManager) {
        this.loginUriProvider = loginUriProvider;
        this.templateRenderer = templateRenderer;
        this.userManager = userManager;
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response) {
        String username = userManager.getRemoteUsername(request);
        // Logged before the admin check, so anonymous visits appear with a null username.
        log.debug("User [" + username + "] accessing the Countdown License Configuration page");

        if (username == null || !userManager.isSystemAdmin(username)) {
            try {
                redirectToLogin(request, response);
            } catch (IOException e) {
                log.error("Error redirecting to login page", e);
            }
            // Returning here keeps the page from being rendered into a response that has already
            // been redirected.
            return;
        }

        // The content type has to be set before getWriter is called so the writer encodes in
        // UTF-8.
        response.setContentType("text/html;charset=utf-8");
        try {
            templateRenderer.render("templates/countdown-license-config.vm", response.getWriter());
        } catch (IOException | RenderingException e) {
            log.error("Error rendering template", e);
        }
    }

    private void redirectToLogin(HttpServletRequest request, @NotNull HttpServletResponse response) throws IOException {
        response.sendRedirect(loginUriProvider.getLoginUri(getCurrentUri(request)).toString());
    }

    @NotNull
    private URI getCurrentUri(@NotNull HttpServletRequest request) {
        // getRequestURL leaves out the query string, so it is appended; e.g. a request to
        // /plugins/servlet/x with query a=1 becomes /plugins/servlet/x?a=1. URI.create throws
        // IllegalArgumentException if the result is not a valid URI.
        final StringBuilder url = new StringBuilder(request.getRequestURL().toString());

        if (request.getQueryString() != null) {
            url.append("?").append(request.getQueryString());
        }

        return URI.create(url.toString());
    }
}
