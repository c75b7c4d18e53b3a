/*
 * Component in a second package for bean-scan to register.
 */
package com.atlassian.plugin.remotable.kit.common.spring.ns.also;

import org.springframework.stereotype.Component;

@Component
public class AlsoFound {
}
