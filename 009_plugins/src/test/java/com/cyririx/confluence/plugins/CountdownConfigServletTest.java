/*
 * Tests the servlet that serves the countdown configuration page, using mocked request and
 * response objects. A user outside the admin set, signed in or anonymous, is redirected to the
 * login URI with the full current URL and query as destination, while an admin gets the rendered
 * HTML form.
 */
package com.cyririx.confluence.plugins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.templaterenderer.TemplateRenderer;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;

class CountdownConfigServletTest {

    /**
     * The login provider is built on "/login" and only "admin" counts as an administrator.
     */
    private final CountdownConfigServlet servlet = new CountdownConfigServlet(new LoginUriProvider("/login"),
            new TemplateRenderer(), new UserManager(Set.of("admin")));

    /**
     * Mocks a request with the given remote user, a fixed request URL and the query string, which
     * may be null.
     */
    private static HttpServletRequest request(String user, String query) {
        HttpServletRequest request = mock(HttpServletRequest.class);
        when(request.getRemoteUser()).thenReturn(user);
        when(request.getRequestURL()).thenReturn(new StringBuffer("http://wiki.test/plugins/servlet/countdown/config"));
        when(request.getQueryString()).thenReturn(query);
        return request;
    }

    @Test
    void redirectsAnonymousAndNonAdminToLoginWithTheCurrentUrlAndQuery() throws Exception {
        for (String user : new String[]{null, "alice"}) {
            HttpServletResponse response = mock(HttpServletResponse.class);
            servlet.doGet(request(user, "tab=licence&x=1"), response);

            ArgumentCaptor<String> location = ArgumentCaptor.forClass(String.class);
            // The captor takes the location passed to sendRedirect; verify also fails if the
            // servlet never redirects.
            verify(response).sendRedirect(location.capture());
            assertTrue(location.getValue().startsWith("/login?destination="), location.getValue());
            // The destination is URL-encoded, so it is decoded as UTF-8 and compared with the
            // request URL joined to its query by a question mark.
            assertEquals("http://wiki.test/plugins/servlet/countdown/config?tab=licence&x=1",
                    URLDecoder.decode(location.getValue().substring("/login?destination=".length()), StandardCharsets.UTF_8));
        }
    }

    @Test
    void servesTheConfigPageToAnAdmin() throws Exception {
        HttpServletResponse response = mock(HttpServletResponse.class);
        StringWriter page = new StringWriter();
        // The response writer is backed by a StringWriter so the rendered page can be read after
        // doGet.
        when(response.getWriter()).thenReturn(new PrintWriter(page));

        // A null query string is enough here, since an admin is served the page and no redirect
        // target is built.
        servlet.doGet(request("admin", null), response);

        verify(response).setContentType("text/html;charset=utf-8");
        // The page text is passed as the assertion message, so a failure shows what was rendered.
        assertTrue(page.toString().contains("<form id=\"countdown-config\">"), page.toString());
    }
}
