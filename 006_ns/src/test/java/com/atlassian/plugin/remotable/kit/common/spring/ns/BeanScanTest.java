/*
 * Builds a Spring XML context from an in-memory document holding one element of the custom
 * namespace. One test checks that bean-scan registers the @Component classes of every package
 * listed in base-package, and the other that an element without that attribute makes context
 * creation fail.
 */
package com.atlassian.plugin.remotable.kit.common.spring.ns;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.atlassian.plugin.remotable.kit.common.spring.ns.also.AlsoFound;
import com.atlassian.plugin.remotable.kit.common.spring.ns.scanned.Found;

import java.nio.charset.StandardCharsets;

import org.springframework.beans.factory.BeanDefinitionStoreException;
import org.springframework.context.support.GenericXmlApplicationContext;
import org.springframework.core.io.ByteArrayResource;
import org.junit.jupiter.api.Test;

class BeanScanTest {

    /**
     * Wraps the element in a beans root that declares both namespaces and their schema locations;
     * the constructor loads and refreshes the context, so any parse error surfaces right there.
     */
    private static GenericXmlApplicationContext context(String element) {
        String xml = "<beans xmlns='http://www.springframework.org/schema/beans'"
                + " xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:ns='http://devtools.local/schema/remotable-plugins'"
                + " xsi:schemaLocation='http://www.springframework.org/schema/beans http://www.springframework.org/schema/beans/spring-beans.xsd"
                + " http://devtools.local/schema/remotable-plugins http://devtools.local/schema/remotable-plugins.xsd'>"
                + element + "</beans>";
        return new GenericXmlApplicationContext(new ByteArrayResource(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    void registersTheComponentsOfEveryListedPackage() {
        // A comma followed by a space separates the packages, so both delimiter kinds are used.
        try (GenericXmlApplicationContext context = context("<ns:bean-scan base-package='"
                + Found.class.getPackageName() + ", " + AlsoFound.class.getPackageName() + "'/>")) {
            // getBean throws when no bean of the type exists, so each line proves its package was
            // scanned.
            assertNotNull(context.getBean(Found.class));
            assertNotNull(context.getBean(AlsoFound.class));
        }
    }

    @Test
    void rejectsAnElementWithoutBasePackage() {
        // The failure surfaces as BeanDefinitionStoreException from the context constructor.
        assertThrows(BeanDefinitionStoreException.class, () -> context("<ns:bean-scan/>"));
    }
}
