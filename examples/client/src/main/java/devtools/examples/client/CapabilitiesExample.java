/*
 * Command-line client that fetches the capabilities document at a base URL, prints its key, build
 * date, links and capabilities, then fetches the named capability set and prints it.
 */
package devtools.examples.client;

import com.atlassian.connect.capabilities.client.ConnectCapabilitiesClient;
import com.atlassian.connect.capabilities.client.DefaultConnectCapabilitiesClient;
import com.atlassian.connect.capabilities.client.DefaultHttpClientFactory;
import com.atlassian.connect.capabilities.client.RemoteApplicationWithCapabilities;

import org.apache.http.impl.client.BasicResponseHandler;

/**
 * Reads the capabilities document at a base URL and fetches one capability set.
 * Arguments: base URL, capability name.
 */
public class CapabilitiesExample {

    public static void main(String[] args) {
        // Exactly two arguments are needed; any other count prints usage and exits with status 2
        // before any request is made.
        if (args.length != 2) {
            System.err.println("usage: CapabilitiesExample <base URL> <capability>");
            System.exit(2);
        }
        ConnectCapabilitiesClient client = new DefaultConnectCapabilitiesClient(new DefaultHttpClientFactory());
        RemoteApplicationWithCapabilities app = client.getCapabilities(args[0]);
        System.out.println("key: " + app.getKey());
        System.out.println("build date: " + app.getBuildDate());
        System.out.println("links: " + app.getLinks());
        System.out.println("capabilities: " + app.getCapabilities());
        // BasicResponseHandler turns the response into its body as a string and throws for status
        // codes of 300 and above.
        System.out.println(args[1] + ": " + client.getCapabilitySet(app, args[1], new BasicResponseHandler()));
    }
}
