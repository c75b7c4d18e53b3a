package com.atlassian.plugin.remotable.kit.common.spring.ns;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.xml.BeanDefinitionParser;
import org.springframework.beans.factory.xml.ParserContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.ClassPathBeanDefinitionScanner;
import org.springframework.util.StringUtils;
import org.w3c.dom.Element;

/**
 * Parses a bean-scan element: registers the components found in the packages its base-package
 * attribute lists (separated by commas, semicolons or white space).
 */
public class BeanScanBeanDefinitionParser implements BeanDefinitionParser
{

    @Override
    public BeanDefinition parse(Element element, ParserContext parserContext)
    {
        String[] basePackages = StringUtils.tokenizeToStringArray(element.getAttribute("base-package"),
                ConfigurableApplicationContext.CONFIG_LOCATION_DELIMITERS);
        new ClassPathBeanDefinitionScanner(parserContext.getRegistry()).scan(basePackages);
        return null;
    }
}
