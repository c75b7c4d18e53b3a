/*
 * Registers the bean-scan element with Spring, so Spring hands each such element of this XML
 * namespace to BeanScanBeanDefinitionParser.
 */
package com.atlassian.plugin.remotable.kit.common.spring.ns;

import org.springframework.beans.factory.xml.NamespaceHandlerSupport;

/**
 * Handler for the remotable plugins xml namespace
 */
public class RemotablePluginsNamespaceHandler extends NamespaceHandlerSupport
{

    @Override
    public void init()
    {
        // Spring calls init before parsing, and the key must match the element's local name
        // exactly.
        registerBeanDefinitionParser("bean-scan", new BeanScanBeanDefinitionParser());
    }
}
