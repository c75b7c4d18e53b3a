package com.atlassian.plugin.maven.license.provider;

import com.atlassian.plugin.maven.license.blackduck.BlackDuckComponentFacade;
import com.atlassian.plugin.maven.license.blackduck.BlackDuckCopyrightFacade;
import com.atlassian.plugin.maven.license.blackduck.BlackDuckLicenseFacade;
import com.atlassian.plugin.maven.license.blackduck.BlackDuckServicesFactory;
import com.atlassian.plugin.maven.license.blackduck.VersionVariantProcessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProvidersFactory {

    private static final Logger logger = LoggerFactory.getLogger(ProvidersFactory.class);
    private final LicenseProvider licenseProvider;
    private final CopyrightProvider copyrightProvider;

    /**
     * Creates providers that share BlackDuck facades.
     */
    public static ProvidersFactory create(final String serverUrl, final String apiToken) {
        final BlackDuckServicesFactory servicesFactory = new BlackDuckServicesFactory(serverUrl, apiToken);
        final BlackDuckComponentFacade sharedComponentFacade = new BlackDuckComponentFacade(servicesFactory);
        final VersionVariantProcessor versionVariantProcessor = new VersionVariantProcessor();
        
        // Create facades and providers
        final BlackDuckLicenseFacade licenseFacade = new BlackDuckLicenseFacade(sharedComponentFacade, servicesFactory.getLicenseService());
        final BlackDuckCopyrightFacade copyrightFacade = new BlackDuckCopyrightFacade(sharedComponentFacade, servicesFactory);
        
        final LicenseProvider licenseProvider = new BlackDuckLicenseProvider(licenseFacade, versionVariantProcessor);
        final CopyrightProvider copyrightProvider = new BlackDuckCopyrightProvider(copyrightFacade, versionVariantProcessor);

        return new ProvidersFactory(licenseProvider, copyrightProvider);
    }

    public static ProvidersFactory createWithFallback(final String serverUrl, final String apiToken) {
        // A null or empty token selects the dummy providers with a warning. Any non-empty token,
        // even a wrong one, goes to create, and the server URL is not checked here.
        if (apiToken == null || apiToken.isEmpty()) {
            logger.warn("No API token is set for Black Duck, so the service can't look up licenses and copyrights that are missing from the cache. To enable Black Duck, set the license.blackDuckApiToken parameter.");
            return createWithDummy();
        }
        return create(serverUrl, apiToken);
    }

    public static ProvidersFactory createWithDummy() {
        return new ProvidersFactory(new DummyLicenseProvider(), new DummyCopyrightProvider());
    }

    private ProvidersFactory(LicenseProvider licenseProvider, CopyrightProvider copyrightProvider) {
        this.licenseProvider = licenseProvider;
        this.copyrightProvider = copyrightProvider;
    }

    public LicenseProvider getLicenseProvider() {
        return licenseProvider;
    }

    public CopyrightProvider getCopyrightProvider() {
        return copyrightProvider;
    }
}
