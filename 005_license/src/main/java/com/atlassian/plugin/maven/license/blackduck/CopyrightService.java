package com.atlassian.plugin.maven.license.blackduck;

import com.synopsys.integration.bdio.model.externalid.ExternalId;
import com.synopsys.integration.blackduck.api.core.BlackDuckView;
import com.synopsys.integration.blackduck.api.core.response.UrlMultipleResponses;
import com.synopsys.integration.blackduck.api.generated.view.ComponentVersionView;
import com.synopsys.integration.blackduck.api.generated.view.OriginView;
import com.synopsys.integration.blackduck.service.BlackDuckApiClient;
import com.synopsys.integration.exception.IntegrationException;
import com.synopsys.integration.rest.HttpUrl;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fetches the copyrights of component version origins.
 */
class CopyrightService {

    private static final Logger logger = LoggerFactory.getLogger(CopyrightService.class);
    /**
     * Cap on records read per origin; reaching exactly this count is logged as a possible
     * truncation.
     */
    private static final int MAX_COPYRIGHTS_PER_ORIGIN = 100;

    /**
     * Raw data wrapper
     */
    static class ComponentVersionCopyrightView extends BlackDuckView {
        private final Boolean active;
        private final String kbCopyright;
        private final String updatedCopyright;

        ComponentVersionCopyrightView(Boolean active, String kbCopyright, String updatedCopyright) {
            this.active = active;
            this.kbCopyright = kbCopyright;
            this.updatedCopyright = updatedCopyright;
        }

        Boolean getActive() {
            return active;
        }

        String getKbCopyright() {
            return kbCopyright;
        }

        String getUpdatedCopyright() {
            return updatedCopyright;
        }
    }

    final Predicate<ComponentVersionCopyrightView> componentIsActivePredicate = ComponentVersionCopyrightView::getActive;

    private final BlackDuckApiClient blackDuckApiClient;

    public CopyrightService(BlackDuckApiClient blackDuckApiClient) {
        this.blackDuckApiClient = blackDuckApiClient;
    }

    /**
     * Uses the provided componentVersion and externalId to fetch the origin(s) and copyrights related to them.
     * {@link OriginView} have {@link ComponentVersionCopyrightView} but the latter are not directly tied to a {@link ComponentVersionView}.
     * <p>
     * A componentVersion has a link named "origins" which gives us all the origins for that version. Then, on
     * each {@link OriginView}, we could go on the link "copyrights" to retrieve all copyrights for that
     * origin and component version (thanks to the externalId filter).
     */
    public List<ComponentVersionCopyrightView> getCopyrightViews(@Nonnull ComponentVersionView componentVersion,
                                                                 @Nonnull ExternalId externalId) throws IntegrationException {
        List<OriginView> origins = fetchOrigins(componentVersion, externalId);

        // A null list is treated like an empty one.
        if (origins == null || origins.isEmpty()) {
            logger.debug("No origins found for component version {}", componentVersion.getVersionName());
            return Collections.emptyList();
        }

        logger.debug("Found {} origin(s) for component version {}", origins.size(), componentVersion.getVersionName());

        // Origins are handled one after another, and their records are concatenated in origin
        // order into a list that cannot be modified.
        return origins.stream()
                .map(this::safeFetchActiveCopyrightsForOrigin)
                .flatMap(Collection::stream)
                .toList(); // immutable
    }

    private List<OriginView> fetchOrigins(ComponentVersionView componentVersion, ExternalId externalId) throws IntegrationException {
        UrlMultipleResponses<OriginView> originViewUrlMultipleResponses = componentVersion.metaOriginsLink();
        // The predicate compares the id built from externalId with each origin's own id, and the
        // limit of 1 keeps only the first match.
        return blackDuckApiClient.getSomeMatchingResponses(originViewUrlMultipleResponses,
                originView -> externalId.createExternalId().equals(originView.getExternalId()),
                1);
    }

    private List<ComponentVersionCopyrightView> safeFetchActiveCopyrightsForOrigin(OriginView origin) {
        try {
            return fetchActiveCopyrightsForOrigin(origin);
        } catch (Exception e) {
            // Catches every Exception, runtime ones included, so a failing origin yields an empty
            // list instead of aborting the whole lookup.
            logger.debug("Failed to fetch copyrights for origin: {}", e.getMessage());
            // Ignore the failure and return an empty list.
            return Collections.emptyList();
        }
    }

    private List<ComponentVersionCopyrightView> fetchActiveCopyrightsForOrigin(OriginView origin)
            throws IntegrationException {
        Optional<HttpUrl> copyrightsUrl = getCopyrightsUrl(origin);
        if (copyrightsUrl.isEmpty()) {
            logger.debug("Could not create copyright URL for origin {}", origin);
            return Collections.emptyList();
        }
        UrlMultipleResponses<ComponentVersionCopyrightView> copyrightsResponse =
                new UrlMultipleResponses<>(copyrightsUrl.get(), ComponentVersionCopyrightView.class);

        var copyrightViews = blackDuckApiClient.getSomeMatchingResponses(copyrightsResponse, componentIsActivePredicate,
                MAX_COPYRIGHTS_PER_ORIGIN);

        if (copyrightViews == null || copyrightViews.isEmpty()) {
            logger.debug("No copyrights found for origin");
            return Collections.emptyList();
        }

        // A result of exactly 100 may mean more records existed; those beyond the cap are not
        // read.
        if (copyrightViews.size() == MAX_COPYRIGHTS_PER_ORIGIN) {
            logger.debug("Some copyrights may have been omitted (max {} reached) for origin: {}",
                    MAX_COPYRIGHTS_PER_ORIGIN, origin.getExternalId());
        }

        return copyrightViews;
    }

    @Nonnull
    private static Optional<HttpUrl> getCopyrightsUrl(OriginView origin) throws IntegrationException {
        if (origin.getMeta() == null || origin.getMeta().getHref() == null) {
            return Optional.empty();
        }
        // originURL is like "https://.../api/origins/{id}"
        // We want "https://.../api/origins/{id}/copyrights".
        HttpUrl originUrl = origin.getMeta().getHref();

        HttpUrl copyrightsUrl = new HttpUrl(originUrl.string() + "/copyrights");
        return Optional.of(copyrightsUrl);
    }
}
