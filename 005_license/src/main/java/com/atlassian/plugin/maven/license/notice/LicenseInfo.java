package com.atlassian.plugin.maven.license.notice;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Represents licensing information for a group of artifacts.
 *
 * @param name The license name
 * @param text The actual license text (can be empty if not available)
 * @param components List of GAVs that reference this license
 */
record LicenseInfo(String name, String text, List<String> components) {
    /**
     * A name is required because it is the sort key and the printed heading. The text may be null,
     * and the formatter prints a fallback. Null components become an immutable empty list.
     */
    LicenseInfo(String name, String text, List<String> components) {
        this.name = Objects.requireNonNull(name, "License has to have a name");
        this.text = text;
        this.components = components != null ? components : Collections.emptyList();
    }
}
