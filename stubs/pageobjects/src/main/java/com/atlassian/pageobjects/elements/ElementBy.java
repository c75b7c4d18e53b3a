// Replacement for the page-object framework's ElementBy (library not served by Maven Central).
package com.atlassian.pageobjects.elements;

import com.atlassian.pageobjects.elements.timeout.TimeoutType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A field the binder fills with a lazy element: one of id, className, cssSelector or tagName,
 * looked up inside the element field named by {@code within} when given.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ElementBy
{
    String id() default "";

    String className() default "";

    String cssSelector() default "";

    String tagName() default "";

    String within() default "";

    TimeoutType timeoutType() default TimeoutType.DEFAULT;
}
