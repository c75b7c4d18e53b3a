package com.atlassian.plugin.maven.license;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The path of names leading to a nested artifact, outermost first. Immutable.
 */
public record GavPath(List<String> elements) {

    public GavPath {
        // The copy is wrapped read-only, so later changes to the caller's list can't reach the
        // path. A null list throws `NullPointerException`.
        elements = Collections.unmodifiableList(new ArrayList<>(elements));
    }

    public static GavPath empty() {
        return new GavPath(Collections.emptyList());
    }

    public static GavPath of(String... elements) {
        return new GavPath(Arrays.asList(elements));
    }

    public GavPath append(String element) {
        // Copies first, leaving this path unchanged. For example, ["a.war"] with "b.jar" appended
        // gives a new ["a.war", "b.jar"].
        List<String> result = new ArrayList<>(elements);
        result.add(element);
        return new GavPath(result);
    }

    public boolean isEmpty() {
        return elements.isEmpty();
    }

    public String last() {
        // An empty path throws `IndexOutOfBoundsException`, so check `isEmpty` first.
        return elements.get(elements.size() - 1);
    }

    public String mkString(String separator) {
        // With "/", ["a.war", "b.jar"] gives "a.war/b.jar", and an empty path gives "".
        return String.join(separator, elements);
    }
}
