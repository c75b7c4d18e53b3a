package com.atlassian.plugin.maven.license;

import java.util.Locale;

/**
 * The package manager an artifact comes from.
 */
public enum PackageManager {
    MVN,
    NPM,
    OTHER;

    /**
     * Takes a purl type ("maven", "npm") or an SBOM type; anything unknown, null included, is OTHER.
     */
    public static PackageManager from(String type) {
        if (type == null) {
            return OTHER;
        }
        switch (type.trim().toLowerCase(Locale.ROOT)) {
            case "maven":
                return MVN;
            case "npm":
                return NPM;
            default:
                return OTHER;
        }
    }
}
