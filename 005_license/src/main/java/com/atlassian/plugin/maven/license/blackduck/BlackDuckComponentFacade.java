/*
 * Looks up a package in the BlackDuck knowledge base and returns the matching component version,
 * remembering each answer per external id. A lookup first turns the package manager, name and
 * version into an ExternalId and checks the cache. On a miss it asks the ComponentService for the
 * first matching component, then for that component's version view. A miss at either step yields
 * an empty Optional, and that empty result is cached too, so a package that was not found is not
 * queried again. The cache is a plain HashMap with no eviction.
 */
package com.atlassian.plugin.maven.license.blackduck;

import com.synopsys.integration.bdio.model.externalid.ExternalId;
import com.synopsys.integration.blackduck.api.generated.response.ComponentsView;
import com.synopsys.integration.blackduck.api.generated.view.ComponentVersionView;
import com.synopsys.integration.blackduck.service.dataservice.ComponentService;
import com.synopsys.integration.exception.IntegrationException;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Facade for BlackDuck components and artifacts. Handles querying the BD knowledge base for components provided by given artifacts.
 */
public class BlackDuckComponentFacade {
    private static final Logger logger = LoggerFactory.getLogger(BlackDuckComponentFacade.class);

    private final ComponentService componentService;
    private final ExternalIdFactory externalIdFactory;
    /**
     * Values can be Optional.empty(), which records a lookup that found nothing.
     */
    private final Map<ExternalId, Optional<ComponentVersionView>> componentVersionCache;

    public BlackDuckComponentFacade(BlackDuckServicesFactory servicesFactory) {
        this.componentService = servicesFactory.getComponentService();
        this.externalIdFactory = new ExternalIdFactory();
        this.componentVersionCache = new HashMap<>();
    }

    /**
     * Package-private constructor that takes its collaborators directly instead of pulling the
     * component service from a BlackDuckServicesFactory. Each instance starts with its own empty
     * cache.
     */
    BlackDuckComponentFacade(ComponentService componentService,
                             ExternalIdFactory externalIdFactory) {
        this.componentService = componentService;
        this.externalIdFactory = externalIdFactory;
        this.componentVersionCache = new HashMap<>();
    }

    /**
     * Find (and cache) the BlackDuck component version corresponding to the provided coordinates
     *
     * @param packageManager the packageManager type (e.g., maven, npm)
     * @param artifactName the artifact name
     * @param artifactVersion the artifact version
     * @return an Optional containing the ComponentVersionView if found, empty otherwise
     */
    public Optional<ComponentVersionView> findArtifact(String packageManager, String artifactName, String artifactVersion)
            throws IntegrationException {
        final ExternalId externalId = externalIdFactory.createExternalId(packageManager, artifactName, artifactVersion);
        return getCachedOrFetchComponentVersion(externalId);
    }

    private Optional<ComponentVersionView> getCachedOrFetchComponentVersion(ExternalId externalId) throws IntegrationException {
        // Checking containsKey lets a stored empty Optional count as a hit, so known misses skip
        // the server.
        if (componentVersionCache.containsKey(externalId)) {
            logger.debug("Returning cached component version for: {}", externalId);
            return componentVersionCache.get(externalId);
        }

        final Optional<ComponentVersionView> componentVersion = fetchArtifact(externalId);
        // Stored whether empty or not. If fetchArtifact throws, nothing is stored and the next
        // call for the same id tries again.
        componentVersionCache.put(externalId, componentVersion);
        logger.debug("Cached component version for: {}", externalId);
        return componentVersion;
    }

    private Optional<ComponentVersionView> fetchArtifact(ExternalId externalId) throws IntegrationException {
        logger.debug("Searching for artifact in BlackDuck with coordinates: {}", externalId);

        final Optional<ComponentsView> componentsView = fetchComponentsView(externalId);

        // No component matched, so the second request for the version view is skipped.
        if (componentsView.isEmpty()) {
            return Optional.empty();
        }

        return fetchComponentVersionView(componentsView.get(), externalId);
    }

    @Nonnull
    private Optional<ComponentsView> fetchComponentsView(ExternalId externalIdObject) throws IntegrationException {
        final Optional<ComponentsView> componentsView = componentService.getFirstOrEmptyResult(externalIdObject);
        if (componentsView.isEmpty()) {
            logger.debug("Unable to find artifact (ComponentsView) in BlackDuck with coordinates: {}", externalIdObject);
        }
        return componentsView;
    }

    @Nonnull
    private Optional<ComponentVersionView> fetchComponentVersionView(ComponentsView componentsView, ExternalId externalIdObject)
            throws IntegrationException {
        // The version view is resolved from the component result found in the first step, so it
        // always belongs to that component.
        final Optional<ComponentVersionView> componentVersionView = componentService.getComponentVersionView(componentsView);
        if (componentVersionView.isEmpty()) {
            logger.debug("Unable to find artifact (ComponentVersionView) in BlackDuck with coordinates: {}", externalIdObject);
        } else {
            logger.debug("Found artifact (ComponentVersionView) in BlackDuck with coordinates: {}. Component URL: {}",
                    externalIdObject, componentVersionView.get().getHref());
        }
        return componentVersionView;
    }
}
