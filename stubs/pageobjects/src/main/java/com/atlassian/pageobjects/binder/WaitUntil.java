// Replacement for the page-object framework's WaitUntil (library not served by Maven Central).
package com.atlassian.pageobjects.binder;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** A method the binder runs after injection, superclass methods first; binding waits for it. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface WaitUntil
{
}
