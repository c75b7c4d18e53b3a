package com.atlassian.plugin.maven.license.blackduck;

import com.synopsys.integration.bdio.model.externalid.ExternalId;
import com.synopsys.integration.blackduck.api.generated.view.ComponentVersionView;
import com.synopsys.integration.exception.IntegrationException;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Facade for BlackDuck copyright detection functionality.
 * Handles querying the BD knowledge base for copyrights associated with
 * components provided by given artifacts.
 */
public class BlackDuckCopyrightFacade {

    private static final Logger logger = LoggerFactory.getLogger(BlackDuckCopyrightFacade.class);

    private final BlackDuckComponentFacade blackDuckComponentFacade;

    private final ExternalIdFactory externalIdFactory;
    private final CopyrightService copyrightService;

    public BlackDuckCopyrightFacade(BlackDuckComponentFacade blackDuckComponentFacade,
                                    BlackDuckServicesFactory blackDuckServicesFactory) {
        this.blackDuckComponentFacade = blackDuckComponentFacade;
        // A separate ExternalIdFactory from the one inside the component facade; both build the id
        // from the same three coordinates.
        this.externalIdFactory = new ExternalIdFactory();
        this.copyrightService = blackDuckServicesFactory.getCopyrightService();
    }

    /**
     * Resolve the aggregated copyright text associated with the given artifact
     */
    public Optional<String> resolveCopyrights(String packageManager, String artifactName, String artifactVersion)
            throws IntegrationException {
        Optional<ComponentVersionView> artifact = blackDuckComponentFacade.findArtifact(packageManager, artifactName, artifactVersion);
        if (artifact.isEmpty()) {
            logger.debug("Cannot resolve copyrights: artifact not found in BlackDuck: {}:{}:{}",
                    packageManager, artifactName, artifactVersion);
            return Optional.empty();
        }

        ExternalId externalId = externalIdFactory.createExternalId(packageManager, artifactName, artifactVersion);
        final Collection<String> copyrights = getCopyrights(artifact.get(), externalId);

        if (copyrights.isEmpty()) {
            logger.debug("No copyrights found for: {}:{}:{}. Using empty text.",
                    packageManager, artifactName, artifactVersion);
            return Optional.of("");
        }

        final String aggregatedCopyright = aggregate(copyrights);
        logger.debug("Found {} copyright(s) for: {}:{}:{}",
                copyrights.size(), packageManager, artifactName, artifactVersion);
        return Optional.of(aggregatedCopyright);
    }

    @Nonnull
    private static String aggregate(Collection<String> copyrights) {
        // The set removes exact duplicates and sorting gives a stable order, so the list B, A, B
        // becomes A and B joined by one newline.
        Set<String> copyrightsSet = new HashSet<>(copyrights);
        return copyrightsSet.stream()
                .sorted()
                .collect(Collectors.joining("\n"));
    }

    private Collection<String> getCopyrights(ComponentVersionView artifact, ExternalId externalId)
            throws IntegrationException {
        final List<CopyrightService.ComponentVersionCopyrightView> copyrightViews =
                copyrightService.getCopyrightViews(artifact, externalId);
        return extractActiveCopyrights(copyrightViews);
    }

    private Collection<String> extractActiveCopyrights(List<CopyrightService.ComponentVersionCopyrightView> copyrightViews) {
        // Records that are inactive or have no usable text are dropped. Text is trimmed before the
        // blank check, so whitespace-only entries disappear.
        return copyrightViews.stream()
                .filter(CopyrightService.ComponentVersionCopyrightView::getActive)
                .map(this::getCopyrightText)
                .filter(Objects::nonNull)
                .map(String::trim)
                .filter(StringUtils::isNotBlank)
                .collect(Collectors.toList());
    }

    private String getCopyrightText(CopyrightService.ComponentVersionCopyrightView copyrightView) {
        String updatedCopyright = copyrightView.getUpdatedCopyright();
        if (updatedCopyright != null && !updatedCopyright.trim().isEmpty()) {
            return updatedCopyright;
        }
        String kbCopyright = copyrightView.getKbCopyright();
        if (kbCopyright != null && !kbCopyright.trim().isEmpty()) {
            return kbCopyright;
        }
        return null;
    }
}
