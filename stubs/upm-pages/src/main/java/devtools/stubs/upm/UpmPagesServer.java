// Stand-in for the plugin-manager web UI host: serves plain pages with the ids, classes, dialogs and
// trace keys the page objects use, and a small REST API holding the plugins it is given, on 127.0.0.1.
package devtools.stubs.upm;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;

/**
 * The host's data is given as lines: a plugin {@code key | name | version | flags}, flags among
 * {@code disabled}, {@code system} (not user-installed, can't be uninstalled), {@code locked} (the host
 * refuses to change it), {@code paid} (licence form, buy button), {@code update=VERSION} and
 * {@code builds=FROM-TO} (the product builds it supports); {@code app: key | name | version | flags}, an
 * application, flags among {@code eval}, {@code licensed}, {@code expired}, {@code limit} (user limit
 * reached), {@code not-installed}, {@code update=VERSION}, {@code users=COUNT};
 * {@code available: key | name | version | description}, an application that can be tried;
 * {@code product: build | version}, a product release to check plugins against (the last is the recent
 * one). Uploads are jars named by the Bundle-SymbolicName (or Application-Key), Bundle-Name and
 * Bundle-Version of their manifest. The host checks no licence key:
 * a key submitted is stored unverified and counts as an evaluation licence.
 */
public final class UpmPagesServer implements AutoCloseable
{
    /**
     * These licence details are fixed values served by /rest/state, whereas a real host reports
     * the details of the licence it is actually installed with.
     */
    private static final String[] HOST_LICENSE = {"SEN-0000001", "25", "Example Organisation"};
    private final HttpServer server;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final Map<String, App> apps = new LinkedHashMap<>();
    private final Map<String, App> available = new LinkedHashMap<>();
    private final List<String[]> products = new ArrayList<>();
    private boolean safeMode;
    private boolean pacDisabled;
    private boolean permitted;

    public UpmPagesServer() throws IOException
    {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/plugins/servlet/upm", ex -> page(ex, "manage.html"));
        server.createContext("/upm.js", ex -> page(ex, "upm.js"));
        server.createContext("/plugins/servlet/upm/check", ex -> page(ex, "check.html"));
        server.createContext("/plugins/servlet/upm/develop", ex -> page(ex, "develop.html"));
        server.createContext("/plugins/servlet/upm/fake-mac", ex -> page(ex, "fake-license.html"));
        server.createContext("/plugins/servlet/upm/fake-post-action", ex -> page(ex, "fake-post-action.html"));
        server.createContext("/plugins/servlet/applications/versions-licenses", ex -> page(ex, "applications.html"));
        server.createContext("/plugins/servlet/applications/fake-cart", ex -> page(ex, "fake-license.html"));
        server.createContext("/rest/compatibility", ex -> reply(ex, 200, compatibility(Long.parseLong(query(ex).get("build")))));
        server.createContext("/rest/apps", ex -> reply(ex, 200, apps()));
        server.createContext("/rest/app", ex -> appAction(ex, query(ex).get("op"), query(ex).get("key"), body(ex)));
        server.createContext("/rest/state", ex -> reply(ex, 200, state()));
        server.createContext("/rest/plugin", ex -> act(ex, query(ex).get("op"), query(ex).get("key"), body(ex)));
        server.createContext("/rest/upload", ex -> upload(ex, query(ex).get("name"), body(ex)));
        server.createContext("/rest/upload-uri", ex -> {
            String uri = new String(body(ex), StandardCharsets.UTF_8).trim();
            byte[] jar;
            try (InputStream in = URI.create(uri).toURL().openStream())
            {
                jar = in.readAllBytes();
            }
            catch (IOException | IllegalArgumentException e)
            {
                reply(ex, 400, "Cannot read " + uri + ": " + e.getMessage());
                return;
            }
            upload(ex, uri, jar);
        });
        server.createContext("/rest/update-all", ex -> reply(ex, 200, String.valueOf(updateAll())));
        server.createContext("/rest/safe-mode", ex -> reply(ex, 200, enterSafeMode()));
        server.start();
    }

    public String baseUrl()
    {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Replaces the host's data with the given lines (blank lines and # comments skipped), out of safe mode. */
    public synchronized void load(List<String> lines)
    {
        plugins.clear();
        apps.clear();
        available.clear();
        products.clear();
        safeMode = false;
        permitted = true;
        for (String line : lines)
        {
            if (line.isBlank() || line.trim().startsWith("#"))
            {
                continue;
            }
            String kind = line.matches("^\\s*(app|available|product):.*") ? line.substring(0, line.indexOf(':')).trim() : "";
            String[] f = line.substring(kind.isEmpty() ? 0 : line.indexOf(':') + 1).split("\\|", -1);
            for (int i = 0; i < f.length; i++)
            {
                f[i] = f[i].trim();
            }
            if (f.length < (kind.equals("product") ? 2 : 3))
            {
                throw new IllegalArgumentException("Too few fields: " + line);
            }
            switch (kind)
            {
                case "product": products.add(f); break;
                case "available": available.put(f[0], new App(f[0], f[1], f[2], f.length > 3 ? f[3] : "")); break;
                case "app": apps.put(f[0], app(f, line)); break;
                default: plugins.put(f[0], plugin(f, line));
            }
        }
    }

    private static Plugin plugin(String[] f, String line)
    {
        Plugin p = new Plugin(f[0], f[1], f[2]);
        for (String flag : (f.length > 3 ? f[3] : "").split("\\s+"))
        {
            String value = flag.substring(flag.indexOf('=') + 1);
            switch (flag.split("=")[0])
            {
                case "": break;
                case "disabled": p.enabled = false; break;
                case "system": p.system = true; break;
                case "locked": p.locked = true; break;
                case "paid": p.paid = true; break;
                case "update": p.update = value; break;
                case "builds": p.builds = new long[] {Long.parseLong(value.split("-")[0]), Long.parseLong(value.split("-")[1])}; break;
                default: throw new IllegalArgumentException("Unknown flag " + flag + " in " + line);
            }
        }
        return p;
    }

    private static App app(String[] f, String line)
    {
        App a = new App(f[0], f[1], f[2], "");
        for (String flag : (f.length > 3 ? f[3] : "").split("\\s+"))
        {
            String value = flag.substring(flag.indexOf('=') + 1);
            switch (flag.split("=")[0])
            {
                case "": break;
                case "eval": case "licensed": case "expired": a.license = flag; break;
                case "limit": a.limit = true; break;
                case "not-installed": a.installed = false; break;
                case "update": a.update = value; break;
                case "users": a.users = value; break;
                default: throw new IllegalArgumentException("Unknown flag " + flag + " in " + line);
            }
        }
        return a;
    }

    /** Answers the applications page with its permission-denied form when false. */
    public synchronized void setPermitted(boolean permitted)
    {
        this.permitted = permitted;
    }

    /** Shows the banner telling that the marketplace connection is off. */
    public synchronized void setPacDisabled(boolean pacDisabled)
    {
        this.pacDisabled = pacDisabled;
    }

    public void close()
    {
        server.stop(0);
    }

    private synchronized String state()
    {
        StringBuilder json = new StringBuilder("{\"safeMode\":" + safeMode + ",\"pacDisabled\":" + pacDisabled
                + ",\"sen\":" + str(HOST_LICENSE[0]) + ",\"userCount\":" + str(HOST_LICENSE[1])
                + ",\"organizationName\":" + str(HOST_LICENSE[2]) + ",\"products\":[");
        for (String[] product : products)
        {
            json.append(json.charAt(json.length() - 1) == '[' ? "" : ",").append("[").append(str(product[0])).append(",").append(str(product[1])).append("]");
        }
        json.append("],\"plugins\":[");
        for (Plugin p : plugins.values())
        {
            json.append(json.charAt(json.length() - 1) == '[' ? "" : ",")
                    .append("{\"key\":").append(str(p.key)).append(",\"name\":").append(str(p.name))
                    .append(",\"version\":").append(str(p.version)).append(",\"enabled\":").append(p.enabled)
                    .append(",\"system\":").append(p.system).append(",\"paid\":").append(p.paid)
                    .append(",\"update\":").append(str(p.update)).append(",\"license\":").append(str(p.license)).append('}');
        }
        return json.append("]}").toString();
    }

    private synchronized void act(HttpExchange ex, String op, String key, byte[] body) throws IOException
    {
        Plugin p = plugins.get(key);
        if (p == null || op == null)
        {
            reply(ex, 404, "No add-on " + key);
            return;
        }
        if (op.equals("license"))
        {
            p.license = new String(body, StandardCharsets.UTF_8);
        }
        else if (p.locked || (op.equals("uninstall") && p.system))
        {
            reply(ex, 409, p.name + " can't be " + (op.endsWith("e") ? op + "d" : op + "ed") + ".");
            return;
        }
        else if (op.equals("uninstall"))
        {
            plugins.remove(key);
        }
        else
        {
            p.enabled = op.equals("enable");
        }
        reply(ex, 200, "");
    }

    private void upload(HttpExchange ex, String name, byte[] jar) throws IOException
    {
        Manifest manifest = new JarInputStream(new ByteArrayInputStream(jar)).getManifest();
        Attributes a = manifest == null ? new Attributes() : manifest.getMainAttributes();
        String appKey = a.getValue("Application-Key");
        String symbolicName = appKey != null ? appKey : a.getValue("Bundle-SymbolicName");
        if (symbolicName == null)
        {
            reply(ex, 400, name + " is not a plugin: its manifest names no Bundle-SymbolicName.");
            return;
        }
        String key = symbolicName.split(";")[0].trim();
        String pluginName = a.getValue("Bundle-Name") == null ? key : a.getValue("Bundle-Name");
        String version = a.getValue("Bundle-Version") == null ? "1.0" : a.getValue("Bundle-Version");
        boolean replaced;
        synchronized (this)
        {
            if (appKey != null)
            {
                App old = apps.get(key);
                App app = new App(key, pluginName, version, "");
                app.license = old == null ? "none" : old.license;
                app.licenseKey = old == null ? null : old.licenseKey;
                replaced = apps.put(key, app) != null;
            }
            else
            {
                replaced = plugins.put(key, new Plugin(key, pluginName, version)) != null;
            }
        }
        reply(ex, 200, "{\"key\":" + str(key) + ",\"replaced\":" + replaced + ",\"application\":" + (appKey != null) + "}");
    }

    /** Sorts the user-installed plugins by whether they support the product build. */
    private synchronized String compatibility(long build)
    {
        StringBuilder json = new StringBuilder("{\"recent\":" + (!products.isEmpty()
                && products.get(products.size() - 1)[0].equals(String.valueOf(build))) + ",\"plugins\":[");
        for (Plugin p : plugins.values())
        {
            if (p.system)
            {
                continue;
            }
            String category = p.builds == null ? "unknown"
                    : build >= p.builds[0] && build <= p.builds[1] ? "compatible"
                    : build < p.builds[0] ? "need-product-update"
                    : p.update != null ? "need-update" : "incompatible";
            json.append(json.charAt(json.length() - 1) == '[' ? "" : ",").append("{\"key\":").append(str(p.key))
                    .append(",\"name\":").append(str(p.name)).append(",\"enabled\":").append(p.enabled)
                    .append(",\"category\":").append(str(category)).append('}');
        }
        return json.append("]}").toString();
    }

    private synchronized String apps()
    {
        StringBuilder json = new StringBuilder("{\"permitted\":" + permitted + ",\"apps\":[");
        for (App a : apps.values())
        {
            json.append(json.charAt(json.length() - 1) == '[' ? "" : ",").append(a.json());
        }
        json.append("],\"available\":[");
        for (App a : available.values())
        {
            json.append(json.charAt(json.length() - 1) == '[' ? "" : ",").append(a.json());
        }
        return json.append("]}").toString();
    }

    private synchronized void appAction(HttpExchange ex, String op, String key, byte[] body) throws IOException
    {
        App a = apps.get(key);
        if (!permitted || op == null || (a == null && !(op.equals("try") && available.containsKey(key))))
        {
            reply(ex, permitted ? 404 : 403, "No application " + key);
            return;
        }
        switch (op)
        {
            case "try":
                if (a == null)
                {
                    a = available.remove(key);
                    apps.put(key, a);
                }
                a.license = "eval";
                break;
            case "license": a.license = "eval"; a.licenseKey = new String(body, StandardCharsets.UTF_8); break;
            case "unlicense": a.license = "none"; a.licenseKey = null; break;
            case "install": a.installed = true; break;
            case "uninstall": apps.remove(key); break;
            case "uninstall-keep-license": a.installed = false; break;
            default: reply(ex, 404, "No operation " + op); return;
        }
        reply(ex, 200, "");
    }

    /**
     * Updating here only copies each plugin's update string into its version and counts the
     * changes; nothing is downloaded or installed, unlike the real plugin manager, which fetches
     * and installs the newer version.
     */
    private synchronized int updateAll()
    {
        int updated = 0;
        for (Plugin p : plugins.values())
        {
            if (p.update != null)
            {
                p.version = p.update;
                p.update = null;
                updated++;
            }
        }
        return updated;
    }

    /**
     * Safe mode here leaves only system plugins that were already enabled switched on, and nothing
     * but load leaves it again, whereas the real plugin manager can exit safe mode and restore the
     * earlier enabled states.
     */
    private synchronized String enterSafeMode()
    {
        safeMode = true;
        for (Plugin p : plugins.values())
        {
            p.enabled = p.enabled && p.system;
        }
        return "";
    }

    private void page(HttpExchange ex, String name) throws IOException
    {
        try (InputStream in = UpmPagesServer.class.getResourceAsStream(name))
        {
            ex.getResponseHeaders().set("Content-Type", (name.endsWith(".js") ? "text/javascript" : "text/html") + "; charset=utf-8");
            byte[] html = in.readAllBytes();
            ex.sendResponseHeaders(200, html.length);
            try (OutputStream out = ex.getResponseBody())
            {
                out.write(html);
            }
        }
    }

    private static void reply(HttpExchange ex, int status, String text) throws IOException
    {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody())
        {
            out.write(bytes);
        }
    }

    private static byte[] body(HttpExchange ex) throws IOException
    {
        return ex.getRequestBody().readAllBytes();
    }

    private static Map<String, String> query(HttpExchange ex)
    {
        Map<String, String> params = new HashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        for (String pair : q == null ? new String[0] : q.split("&"))
        {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return params;
    }

    private static String str(String s)
    {
        if (s == null)
        {
            return "null";
        }
        StringBuilder json = new StringBuilder("\"");
        for (char c : s.toCharArray())
        {
            json.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return json.append('"').toString();
    }

    private static final class App
    {
        final String key;
        final String name;
        final String version;
        final String description;
        String license = "none";
        String licenseKey;
        String update;
        String users = "0";
        boolean limit;
        boolean installed = true;

        App(String key, String name, String version, String description)
        {
            this.key = key;
            this.name = name;
            this.version = version;
            this.description = description;
        }

        String json()
        {
            return "{\"key\":" + str(key) + ",\"name\":" + str(name) + ",\"version\":" + str(version)
                    + ",\"description\":" + str(description) + ",\"license\":" + str(license)
                    + ",\"update\":" + str(update) + ",\"licenseKey\":" + str(licenseKey) + ",\"users\":" + str(users) + ",\"limit\":" + limit
                    + ",\"installed\":" + installed + "}";
        }
    }

    private static final class Plugin
    {
        final String key;
        final String name;
        String version;
        boolean enabled = true;
        boolean system;
        boolean locked;
        boolean paid;
        String update;
        String license;
        long[] builds;

        Plugin(String key, String name, String version)
        {
            this.key = key;
            this.name = name;
            this.version = version;
        }
    }
}
