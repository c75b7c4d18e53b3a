package com.atlassian.plugin.maven.license;

import java.util.Map;
import java.util.Optional;

import org.apache.maven.plugin.logging.Log;
import org.apache.maven.wagon.authentication.AuthenticationInfo;

/**
 * Finds the GAV of a nested archive by its sha: first in the local sha cache, then through the
 * remote checksum search with the wagon's credentials. A remote failure gives empty.
 */
final class ShaLookupService {
    private final Log log;
    private final Map<String, GAV> localSha1s;
    private final Wagon wagon;

    ShaLookupService(Log log, Map<String, GAV> localSha1s, Wagon wagon) {
        this.log = log;
        this.localSha1s = localSha1s;
        this.wagon = wagon;
    }

    Optional<ResolvedGAV> lookup(ShaLookupRequest request) {
        GavPath path = request.nested().gav().path();
        Optional<GAV> gav = Optional.ofNullable(localSha1s.get(request.sha()))
                .or(() -> remoteLookup(request.sha(), path));
        if (gav.isEmpty()) {
            log.warn("Unable to resolve nested jar " + path.mkString("/") + " with sha1 " + request.sha());
        }
        return gav.map(g -> new ResolvedGAV(request.nested().parent(), g, path));
    }

    private Optional<GAV> remoteLookup(String sha, GavPath path) {
        AuthenticationInfo auth = wagon.getAuth();
        return auth == null
                ? Optional.empty()
                : ArtifactoryHash.apply(auth.getUserName(), auth.getPassword()).apply(sha, path);
    }
}
