package examples.plugins;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.cyririx.confluence.plugins.CountdownConfigResource;
import com.cyririx.confluence.plugins.CountdownConfigServlet;
import com.cyririx.confluence.plugins.CountdownMacro;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.module.jaxb.JaxbAnnotationModule;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.Response;

/**
 * Plays the host for the countdown plug-in: wires the macro, the config resource and the config page
 * with the stand-ins, then renders the macro and calls the resource and the page as the administrator
 * "admin" and as an anonymous user, printing each answer.
 *
 * Arguments are name=value pairs: "config.name", "config.type", "config.key" and "config.count" make the
 * body of the PUT, "url" is the config page address the servlet is called with (a query is kept), every
 * other pair is a macro parameter (countdowndate, title, centered, format, size, style).
 */
public class CountdownHost {

    public static void main(String[] args) throws Exception {
        Map<String, String> macroParameters = new LinkedHashMap<>();
        Map<String, String> putBody = new LinkedHashMap<>();
        String url = "http://localhost:8090/plugins/servlet/countdown/config";
        for (String arg : args) {
            String[] pair = arg.split("=", 2);
            String value = pair.length > 1 ? pair[1] : "";
            if (pair[0].startsWith("config."))
                putBody.put(pair[0].substring("config.".length()), value);
            else if (pair[0].equals("url"))
                url = value;
            else
                macroParameters.put(pair[0], value);
        }

        PluginSettingsFactory settingsFactory = new PluginSettingsFactory();
        I18nResolver i18n = new I18nResolver("countdown");
        UserManager userManager = new UserManager(Set.of("admin"));
        CountdownMacro macro = new CountdownMacro(context -> System.out.println("(web resources required: " + context + ")"),
                settingsFactory, i18n);
        CountdownConfigResource resource = new CountdownConfigResource(i18n, settingsFactory, new TransactionTemplate(), userManager);
        CountdownConfigServlet servlet = new CountdownConfigServlet(new LoginUriProvider("/login"), new TemplateRenderer(), userManager);
        ObjectMapper json = new ObjectMapper().registerModule(new JaxbAnnotationModule());

        System.out.println("== macro " + macroParameters);
        System.out.println(macro.execute(macroParameters, "", () -> new ContentEntityObject("/display/DEMO/Countdown")));

        CountdownConfigResource.Config config = json.convertValue(putBody, CountdownConfigResource.Config.class);
        for (String user : new String[]{null, "admin"}) {
            String who = user == null ? "anonymous" : user;
            print(json, "GET as " + who, resource.getConfig(request(user, url)));
            print(json, "PUT " + json.writeValueAsString(config) + " as " + who, resource.updateConfig(config, request(user, url)));
            print(json, "GET as " + who, resource.getConfig(request(user, url)));
        }

        for (String user : new String[]{null, "admin"}) {
            StringWriter page = new StringWriter();
            Map<String, Object> answer = new LinkedHashMap<>();
            servlet.doGet(request(user, url), response(answer, new PrintWriter(page)));
            System.out.println("== servlet " + url + " as " + (user == null ? "anonymous" : user) + ": " + answer);
            if (page.getBuffer().length() > 0)
                System.out.println(page);
        }
    }

    private static void print(ObjectMapper json, String call, Response response) throws Exception {
        Object entity = response.getEntity();
        System.out.println("== " + call + ": " + response.getStatus()
                + (entity == null ? "" : " " + (entity instanceof String ? entity : json.writeValueAsString(entity))));
    }

    /** A request of the given user (null: anonymous) for the given address. */
    private static HttpServletRequest request(String user, String url) {
        String[] parts = url.split("\\?", 2);
        return (HttpServletRequest) Proxy.newProxyInstance(CountdownHost.class.getClassLoader(), new Class<?>[]{HttpServletRequest.class},
                (proxy, method, methodArgs) -> switch (method.getName()) {
                    case "getRemoteUser" -> user;
                    case "getRequestURL" -> new StringBuffer(parts[0]);
                    case "getQueryString" -> parts.length > 1 ? parts[1] : null;
                    default -> method.getReturnType() == boolean.class ? false : null;
                });
    }

    /** A response that records the content type and redirect in the answer map and writes the body to writer. */
    private static HttpServletResponse response(Map<String, Object> answer, PrintWriter writer) {
        return (HttpServletResponse) Proxy.newProxyInstance(CountdownHost.class.getClassLoader(), new Class<?>[]{HttpServletResponse.class},
                (proxy, method, methodArgs) -> switch (method.getName()) {
                    case "setContentType" -> answer.put("contentType", methodArgs[0]);
                    case "sendRedirect" -> answer.put("redirect", methodArgs[0]);
                    case "getWriter" -> writer;
                    default -> method.getReturnType() == boolean.class ? false : null;
                });
    }
}
