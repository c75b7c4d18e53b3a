// Replacement for the page-object framework's PageBinder (library not served by Maven Central).
package com.atlassian.pageobjects;

/**
 * Builds page objects: picks the constructor by the argument types, injects the {@code @Inject}
 * fields, builds the {@code @ElementBy} fields, then runs the {@code @WaitUntil} methods.
 */
public interface PageBinder
{
    <P> P bind(Class<P> pageClass, Object... args);

    /** Binds a {@link Page} after opening its URL. */
    <P extends Page> P navigateToAndBind(Class<P> pageClass, Object... args);
}
