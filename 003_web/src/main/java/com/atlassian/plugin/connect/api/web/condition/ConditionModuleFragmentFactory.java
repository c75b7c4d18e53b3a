package com.atlassian.plugin.connect.api.web.condition;

import com.atlassian.plugin.connect.modules.beans.nested.ConditionalBean;

import java.util.List;

import org.dom4j.dom.DOMElement;

/**
 * Writes the conditions of a module as the XML fragment a module descriptor reads.
 */
public interface ConditionModuleFragmentFactory
{
    DOMElement createFragment(String addonKey, String moduleKey, List<ConditionalBean> conditions);
}
