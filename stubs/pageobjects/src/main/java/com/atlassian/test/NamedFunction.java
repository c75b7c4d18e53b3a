// Replacement for the com.atlassian.test helper of the same name (library not served by Maven Central).
package com.atlassian.test;

import com.google.common.base.Function;

/** A function with a name (its toString), for messages of matchers built on it. */
public interface NamedFunction<F, T> extends Function<F, T>
{
}
