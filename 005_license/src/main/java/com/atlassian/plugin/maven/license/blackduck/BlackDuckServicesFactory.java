package com.atlassian.plugin.maven.license.blackduck;

import com.synopsys.integration.blackduck.configuration.BlackDuckServerConfig;
import com.synopsys.integration.blackduck.configuration.BlackDuckServerConfigBuilder;
import com.synopsys.integration.blackduck.configuration.BlackDuckServerConfigKeys;
import com.synopsys.integration.blackduck.http.client.BlackDuckHttpClient;
import com.synopsys.integration.blackduck.service.dataservice.ComponentService;
import com.synopsys.integration.blackduck.service.dataservice.LicenseService;
import com.synopsys.integration.exception.IntegrationException;
import com.synopsys.integration.log.IntLogger;
import com.synopsys.integration.log.Slf4jIntLogger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory for creating and caching BlackDuck services for interacting with the BlackDuck API
 */
public class BlackDuckServicesFactory {
    private static final Logger logger = LoggerFactory.getLogger(BlackDuckServicesFactory.class);

    private final ComponentService componentService;
    private final LicenseService licenseService;
    private final CopyrightService copyrightService;

    public BlackDuckServicesFactory(final String serverUrl, final String apiToken) throws BlackDuckException {
        com.synopsys.integration.blackduck.service.BlackDuckServicesFactory servicesFactory =
                createServicesFactory(serverUrl, apiToken);
        // Runs before the services are created, so an instance exists only after the server has
        // answered for the given token.
        validateConnection(servicesFactory);

        this.componentService = servicesFactory.createComponentService();
        this.licenseService = servicesFactory.createLicenseService();
        this.copyrightService = new CopyrightService(servicesFactory.getBlackDuckApiClient());
    }

    public ComponentService getComponentService() {
        return componentService;
    }

    public LicenseService getLicenseService() {
        return licenseService;
    }

    public CopyrightService getCopyrightService() {
        return this.copyrightService;
    }

    private void validateConnection(com.synopsys.integration.blackduck.service.BlackDuckServicesFactory servicesFactory)
            throws BlackDuckException {
        logger.debug("Validating BlackDuck connection...");
        try {
            // An authenticated request; a failure such as a rejected token or unreachable URL
            // arrives as an IntegrationException and is rethrown wrapped, keeping the cause.
            servicesFactory.createUserService().findCurrentUser();
        } catch (IntegrationException e) {
            logger.warn("Failed to validate Black Duck connection", e);
            throw new BlackDuckException(e.getMessage(), e);
        }
    }

    private BlackDuckServerConfig buildServerConfig(String serverUrl, String apiToken) {
        // The builder is set up for API-token authentication, and only the URL and token are
        // supplied.
        return new BlackDuckServerConfigBuilder(BlackDuckServerConfigKeys.KEYS.apiToken)
                .setUrl(serverUrl)
                .setApiToken(apiToken)
                .build();
    }

    private com.synopsys.integration.blackduck.service.BlackDuckServicesFactory createServicesFactory(
            final String serverUrl, final String apiToken) {
        final BlackDuckServerConfig serverConfig = buildServerConfig(serverUrl, apiToken);
        final IntLogger apiLogger = new Slf4jIntLogger(logger);
        final BlackDuckHttpClient httpClient = serverConfig.createBlackDuckHttpClient(apiLogger);
        // The first two arguments are passed as null; only the logger and the HTTP client are
        // supplied.
        return new com.synopsys.integration.blackduck.service.BlackDuckServicesFactory(null, null, apiLogger, httpClient);
    }
}
