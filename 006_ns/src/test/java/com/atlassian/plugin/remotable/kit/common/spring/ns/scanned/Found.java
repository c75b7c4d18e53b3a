/*
 * Component in the first package that bean-scan must register.
 */
package com.atlassian.plugin.remotable.kit.common.spring.ns.scanned;

import org.springframework.stereotype.Component;

@Component
public class Found {
}
