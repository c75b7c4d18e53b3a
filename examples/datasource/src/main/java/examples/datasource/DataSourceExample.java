/*
 * Command-line reader of a plugin repository data source: it builds a proxy data source for a base
 * URL, wires a repository manager and a system configuration into it, then prints the product
 * name, every product, the latest product and the plugins for one build, first the working ones
 * only and then all. The data source's state is printed in a finally block, so it appears even
 * when one of those calls throws.
 */
package examples.datasource;

import java.util.Collection;
import java.util.Iterator;

import com.atlassian.plugin.repository.DefaultRepositoryManager;
import com.atlassian.plugin.repository.DefaultSystemConfiguration;
import com.atlassian.plugin.repository.datasource.ProxyDataSource;
import com.atlassian.plugin.repository.model.RepositoryException;
import com.atlassian.plugin.repository.model.RepositoryPlugin;
import com.atlassian.plugin.repository.model.RepositoryProduct;

/**
 * Reads the repository shuttle at a base URL for a product build and prints what it holds for that build.
 * Arguments: baseUrl build [downloadProxyURL]
 */
public class DataSourceExample {
    public static void main(String[] args) throws RepositoryException {
        if (args.length < 2) {
            System.err.println("Usage: DataSourceExample <baseUrl> <build> [downloadProxyURL]");
            System.exit(2);
        }
        // Parses the build first, so a non-numeric build fails with NumberFormatException before
        // the data source is created; the repository manager still receives the raw string.
        int build = Integer.parseInt(args[1]);
        ProxyDataSource dataSource = new ProxyDataSource(args[0]);
        dataSource.setRepositoryManager(new DefaultRepositoryManager(args[1]));
        // The third argument is optional; without it the system configuration is given null.
        dataSource.setSystemConfiguration(new DefaultSystemConfiguration(args.length > 2 ? args[2] : null));
        try {
            System.out.println("Product name: " + dataSource.getProductName());
            System.out.println("Products:");
            for (Iterator iter = dataSource.getAllProducts().iterator(); iter.hasNext();) {
                System.out.println("  " + describe((RepositoryProduct) iter.next()));
            }
            System.out.println("Latest product: " + describe(dataSource.getLatestProduct()));
            // The boolean selects working plugins only (true) or all plugins (false), as the
            // printed titles state.
            print("Plugins for build " + build + ", working only:", dataSource.getPlugins(build, true));
            print("Plugins for build " + build + ", all:", dataSource.getPlugins(build, false));
        } finally {
            System.out.println("State: " + dataSource.getDataSourceState());
        }
    }

    private static String describe(RepositoryProduct product) {
        // Null maps to "none", so a data source with no latest product still prints a line.
        return product == null ? "none" : product.getVersion() + " (build " + product.getBuild() + ")";
    }

    private static void print(String title, Collection plugins) {
        System.out.println(title);
        for (Iterator iter = plugins.iterator(); iter.hasNext();) {
            RepositoryPlugin plugin = (RepositoryPlugin) iter.next();
            System.out.println("  " + plugin.getKey());
            // Each plugin line is followed by one indented line per version, giving its build and
            // binary.
            for (Iterator iter2 = plugin.getVersions().iterator(); iter2.hasNext();) {
                RepositoryPlugin.Version version = (RepositoryPlugin.Version) iter2.next();
                System.out.println("    version build " + version.getBuild() + ": " + version.getBinary());
            }
        }
    }
}
