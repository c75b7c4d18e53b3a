/*
 * Downloads the repository shuttle XML from a configured URL, caches it for twenty minutes, and
 * answers product, category and plugin queries from it. getData is the only path to the network.
 * It checks the matching cache (host-build data or all plugins); on a miss it builds a query URL,
 * fetches with a reused HttpClient, parses the body through getRepositoryShuttleFromStream and may
 * rewrite download links. The caching flag, cachedException and cachedAt drive getDataSourceState.
 * abortCaching can cancel an in-flight request through the shared getMethod under a separate lock.
 * getPlugins memoizes per-build filtered lists in buildPlugins, and each completed download
 * empties that memo.
 */
package com.atlassian.plugin.repository.datasource;

import com.atlassian.plugin.repository.model.RepositoryCategory;
import com.atlassian.plugin.repository.model.RepositoryException;
import com.atlassian.plugin.repository.model.RepositoryPlugin;
import com.atlassian.plugin.repository.model.RepositoryProduct;
import com.atlassian.plugin.repository.model.RepositoryShuttle;
import com.atlassian.plugin.repository.utils.DownloadUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class ProxyDataSource extends AbstractDataSource {
    private static final Logger logger = Logger.getLogger(ProxyDataSource.class);
    /**
     * Cache lifetime in milliseconds: 20 × 60 × 1000 = 1,200,000.
     */
    private static final long CACHE_TOLLERANCE = 20 * 60 * 1000; //20 min
    /**
     * Shuttle filtered to the current product build, with its download time in milliseconds; a
     * time of 0 marks it as expired.
     */
    private RepositoryShuttle cachedShuttle;
    private long cachedAt;
    /**
     * Shuttle downloaded with build number -1 for the all-plugins view, with its own timestamp.
     */
    private RepositoryShuttle allPluginsCachedShuttle;
    private long allPluginsCachedAt;
    /**
     * True from the start of a download until its shuttle is parsed; it stays true after a
     * failure, so startCaching will not retry until clearCache or abortCaching resets it.
     */
    private boolean caching;
    /**
     * Last exception from getData, cleared when a download starts; while caching is still true it
     * makes getDataSourceState report failed.
     */
    private Exception cachedException;
    /**
     * Memo of getPlugins results keyed by build and workingOnly, emptied by every successful
     * download.
     */
    private Map buildPlugins;
    private HttpClient client;
    /**
     * Request currently in flight; shared with abortCaching, so aborting or releasing it happens
     * under httpOperationCleanUpLock.
     */
    private GetMethod getMethod;
    private final Object httpOperationCleanUpLock;
    private String baseURL;

    public ProxyDataSource(String baseURL){
        this.baseURL = baseURL;
        httpOperationCleanUpLock=new Object();
        buildPlugins=new HashMap();
    }

    /**
     * Gets actual shuttle data by downloading from the central repository
     *
     * @param getAllPlugins Whether to download all plugin information or only declared as compatible
     *                      with the current host product
     * @return the shuttle object
     */
    private synchronized RepositoryShuttle getData(boolean getAllPlugins) throws RepositoryException {
        try {
            String buildNumber;
            if (getAllPlugins) {
                // Expired once more than CACHE_TOLLERANCE has passed: with cachedAt 1,000,000 and
                // now 2,300,000, 2,300,000 − 1,200,000 = 1,100,000 > 1,000,000, so the cache is
                // bypassed.
                RepositoryShuttle shuttle = (System.currentTimeMillis() - CACHE_TOLLERANCE > allPluginsCachedAt) ? null : allPluginsCachedShuttle;
                if (shuttle != null) {
                    return shuttle;
                }
                // Build number -1 asks the repository for every plugin rather than those for the
                // host build.
                buildNumber = "-1";
            } else {
                RepositoryShuttle shuttle = (System.currentTimeMillis() - CACHE_TOLLERANCE > cachedAt) ? null : cachedShuttle;
                if (shuttle != null) {
                    return shuttle;
                }
                buildNumber = getRepositoryManager().getCurrentProductBuildNumber();
            }
            String pluginVer=getRepositoryManager().getRepositoryPluginVersion();
            String urlString = baseURL + ((baseURL.indexOf('?') > -1) ? "&" : "?") +
                    "decorator=none&buildNumber=" + buildNumber +"&repoClientVer="+pluginVer+"&os=" + URLEncoder.encode(System.getProperty("os.arch")) + "&javaVer=" + URLEncoder.encode(System.getProperty("java.version")) + "&javaVendor=" + URLEncoder.encode(System.getProperty("java.vendor"));
            logger.debug("About to download shuttle XML from " + urlString);

            URL url;

            try {
                url = new URL(urlString);
            } catch (MalformedURLException e) {
                throw new RepositoryException("The following is not a valid repository proxy URL: " + urlString);
            }

            try {
                // Reset the error and expire the matching cache before the request, so a failed
                // download leaves it expired and reported as failed.
                cachedException = null;
                caching = true;
                if (getAllPlugins) {
                    allPluginsCachedAt = 0;
                } else {
                    cachedAt = 0;
                }

                // The client is built once and reused, so proxy system properties are read only on
                // the first download.
                if (client == null) {
                    client = new HttpClient();

                    // A proxy is used only when http.proxyHost is set and
                    // DownloadUtils.isNonProxyHost does not exclude the target host; the port
                    // defaults to 80, and a non-numeric port throws NumberFormatException, which
                    // is recorded as cachedException below.
                    if ((System.getProperty("http.proxyHost") != null) && (!DownloadUtils.isNonProxyHost(url.getHost()))) {
                        logger.debug("Looks like we have to go through a proxy at " + System.getProperty("http.proxyHost") + ":" + System.getProperty("http.proxyPort", "80"));
                        // Credentials are registered only when a realm is given, scoped to that
                        // proxy host, port and realm.
                        if (System.getProperty("http.proxyRealm") != null) {
                            logger.debug("Proxy authentication realm is \"" + System.getProperty("http.proxyRealm") + "\"");

                            Credentials proxyCreds = new UsernamePasswordCredentials(System.getProperty("http.proxyUser"), System.getProperty("http.proxyPass"));
                            AuthScope authScope = new AuthScope(System.getProperty("http.proxyHost"), Integer.parseInt(System.getProperty("http.proxyPort", "80")), System.getProperty("http.proxyRealm"));
                            client.getState().setProxyCredentials(authScope, proxyCreds);
                        }

                        client.getHostConfiguration().setProxy(System.getProperty("http.proxyHost"), Integer.parseInt(System.getProperty("http.proxyPort", "80")));
                    }
                }

                getMethod = new GetMethod(url.toString());
                int status = client.executeMethod(getMethod);

                // Only 200 continues; 401, 404 and any other code raise RepositoryException, and
                // the finally block still releases the connection.
                switch (status) {
                    case HttpStatus.SC_UNAUTHORIZED:
                        throw new RepositoryException("Unauthorized: " + url);
                    case HttpStatus.SC_NOT_FOUND:
                        throw new RepositoryException("File Not Found: " + url);
                    case HttpStatus.SC_OK:
                        break;
                    default:
                        throw new RepositoryException("Status code [" + status + "] returned while downloading: " + url);
                }

                // Any download invalidates the per-build lists, since they were derived from the
                // previous shuttle.
                buildPlugins.clear();

                if (getAllPlugins) {
                    allPluginsCachedShuttle=getRepositoryShuttleFromStream(getMethod);
                    allPluginsCachedAt = System.currentTimeMillis();
                } else {
                    cachedShuttle=getRepositoryShuttleFromStream(getMethod);
                    cachedAt = System.currentTimeMillis();
                }

                // Marked done before link rewriting, so the state reads ready while the rewrite
                // below still runs in this synchronized method.
                caching = false;
                if(getSystemConfiguration()!=null){
                    String proxyBaseURL = getSystemConfiguration().getDownloadProxyURL();
                    if(StringUtils.isNotEmpty(proxyBaseURL)){
                        if(proxyBaseURL.endsWith("/"))proxyBaseURL=proxyBaseURL.substring(0,proxyBaseURL.length()-1);
                        if(proxyBaseURL.indexOf('?')==-1){
                            proxyBaseURL+="?";
                        }else{
                            proxyBaseURL+="&";
                        }
                        Iterator iter = getAllPlugins ? allPluginsCachedShuttle.getPlugins().iterator() : cachedShuttle.getPlugins().iterator();
                        while(iter.hasNext()){
                            RepositoryPlugin plugin = (RepositoryPlugin) iter.next();
                            Iterator iter2 = plugin.getVersions().iterator();
                            while(iter2.hasNext()){
                                RepositoryPlugin.Version version = (RepositoryPlugin.Version) iter2.next();
                                version.setBinary(proxyBaseURL+"key="+plugin.getKey()+"&build="+version.getBuild()+"&target="+URLEncoder.encode(StringUtils.strip(version.getBinary()), "UTF-8"));
                            }
                        }
                    }
                }

                if (getAllPlugins) {
                    return allPluginsCachedShuttle;
                } else {
                    return cachedShuttle;
                }
            } catch (IOException e) {
                throw new RepositoryException("Error downloading: " + url + "\n" + e.getMessage(), e);
            } finally {
                // Shares the lock with abortCaching; the isAborted check skips the release for a
                // request that abortCaching already aborted and released.
                synchronized(httpOperationCleanUpLock)
                {
                    if (getMethod != null && !getMethod.isAborted())
                    {
                        getMethod.releaseConnection();
                    }
                }
            }
        } catch (RepositoryException e) {
            cachedException = e;
            throw e;
        } catch (RuntimeException e) {
            cachedException = e;
            throw e;
        }
    }

    /**
     * Constructs the shuttle object from the HTTP response returned by the proxy.
     */
    private RepositoryShuttle getRepositoryShuttleFromStream(HttpMethodBase httpMethodBase) throws IOException{
        Reader reader = null;
        final String httpCharset = httpMethodBase.getResponseCharSet();
        // Falls back to UTF-8 when the response declares no charset or a blank one.
        final String charset = (null == httpCharset || httpCharset.trim().length() == 0) ? "UTF-8" : httpCharset;
        try {
            // With debug logging on, the whole body is buffered byte by byte and logged, then
            // parsed from memory; otherwise it is parsed straight from the stream.
            if(log.isDebugEnabled()) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                InputStream inputStream = httpMethodBase.getResponseBodyAsStream();
                try {
                    int byteRead;
                    while(-1 != (byteRead = inputStream.read())) {
                        byteArrayOutputStream.write(byteRead);
                    }
                    final String shuttleXml = new String(byteArrayOutputStream.toByteArray(), charset);
                    log.debug("Shuttle XML:\n" + shuttleXml);
                    reader = new StringReader(shuttleXml);
                } finally {
                    if(null != inputStream) {
                        try {
                            inputStream.close();
                        } catch(IOException ioe) {
                            log.warn("Error closing HTTP input stream from which the RepositoryShuttle XML is read from", ioe);
                        }
                    }
                }
            } else {
                reader = new BufferedReader(new InputStreamReader(httpMethodBase.getResponseBodyAsStream(), charset));
            }
            // XStream builds the object graph; a document whose root is another type fails here
            // with ClassCastException.
            return (RepositoryShuttle) getRepositoryManager().getXStream().fromXML(reader);
        }finally{
            // Closing errors are only logged, so they don't replace the parse result or its
            // exception.
            if(null != reader) {
                try {
                    reader.close();
                } catch(IOException ioe) {
                    log.warn("Error closing reader of shuttle XML", ioe);
                }
            }
        }
    }

    public long getCachedAt() {
        return cachedAt;
    }

    public String getDataSourceState() {
        // An in-progress or failed download takes priority over timestamps. A cachedAt of 0 means
        // nothing is downloaded or the cache was cleared. Otherwise the state is ready within 20
        // minutes of cachedAt and stale after; only the host-build cache is considered.
        if (caching) {
            return (cachedException == null ? "caching" : "failed");
        }
        if (cachedAt == 0) {
            return "fresh";
        }
        return (cachedAt >= (System.currentTimeMillis() - CACHE_TOLLERANCE) ? "ready" : "stale");
    }

    public void clearCache() {
        // Only the host-build timestamp is reset; the all-plugins cache and buildPlugins keep
        // their contents.
        cachedAt = 0;
        caching = false;
    }

    public void abortCaching() {
        // Not synchronized on this object, so it can run while getData holds the monitor; setting
        // getMethod to null makes the finally block in getData skip its release.
        if (caching) {
            synchronized(httpOperationCleanUpLock)
            {
                if (getMethod != null)
                {
                    getMethod.abort();
                    getMethod.releaseConnection();
                    getMethod = null;
                }
            }
            clearCache();
        }
    }

    public void startCaching() throws RepositoryException {
        // Skipped while a download is marked in progress, including after a failed one.
        if (!caching) {
            getData(false);
        }
    }

    public String getProductName() throws RepositoryException {
        return getData(false).getProductName();
    }

    public Collection getAllProducts() throws RepositoryException {
        return getData(false).getProducts();
    }

    public RepositoryProduct getProduct(int build) throws RepositoryException {
        // Linear search over the host-build products; returns null when no product has that build.
        Iterator iter = getAllProducts().iterator();
        while (iter.hasNext()) {
            RepositoryProduct product = (RepositoryProduct) iter.next();
            if (product.getBuild() == build) {
                return product;
            }
        }
        return null;
    }

    public RepositoryProduct getLatestProduct() throws RepositoryException {
        return getData(false).getLatestProduct();
    }

    public RepositoryCategory getRootCategory() throws RepositoryException {
        return getData(false).getRootCategory();
    }

    public Collection getAllPlugins() throws RepositoryException {
        return getData(true).getPlugins();
    }

    public synchronized Collection getPlugins(int build, boolean workingOnly) throws RepositoryException {
        // The key joins build and flag, for example 210.true; a hit returns the memoized list
        // without checking cache age.
        if(buildPlugins.containsKey(String.valueOf(build)+"."+workingOnly)){
            return (Collection) buildPlugins.get(String.valueOf(build)+"."+workingOnly);
        }else{
            List plugins = new ArrayList();
            Iterator iter = getData(false).getPlugins().iterator();
            while (iter.hasNext()) {
                RepositoryPlugin plugin = (RepositoryPlugin) iter.next();
                for(Iterator iter2=plugin.getVersions().iterator();iter2.hasNext();){
                    RepositoryPlugin.Version version = (RepositoryPlugin.Version) iter2.next();
                    // A plugin is kept if any version is not broken for the build and, when
                    // workingOnly, is also working; break adds it only once.
                    if (!version.isBroken(build) && (!workingOnly || version.isWorking(build))) {
                        plugins.add(plugin);
                        break;
                    }
                }
            }
            // Empty results are memoized too.
            buildPlugins.put(String.valueOf(build)+"."+workingOnly, plugins);
            return plugins;
        }
    }
}
