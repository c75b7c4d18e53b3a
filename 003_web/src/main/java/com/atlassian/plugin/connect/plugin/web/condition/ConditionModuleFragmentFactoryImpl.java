/*
 * Turns a module's condition beans into a dom4j conditions element by walking the bean tree
 * recursively. Composites become nested conditions elements carrying their own type, and singles
 * become condition elements with param children. The root always has type AND, so every top-level
 * bean must hold.
 */
package com.atlassian.plugin.connect.plugin.web.condition;

import com.atlassian.plugin.connect.api.web.condition.ConditionModuleFragmentFactory;
import com.atlassian.plugin.connect.modules.beans.nested.CompositeConditionBean;
import com.atlassian.plugin.connect.modules.beans.nested.ConditionalBean;
import com.atlassian.plugin.connect.modules.beans.nested.SingleConditionBean;

import java.util.List;
import java.util.Map;

import org.dom4j.Element;
import org.dom4j.dom.DOMElement;

/**
 * Writes {@code <conditions type="AND">} holding one {@code <condition>} per single condition and a
 * nested {@code <conditions>} per composite one. Each condition gets the add-on and module keys as
 * parameters, so it can be evaluated for the module it guards.
 */
public class ConditionModuleFragmentFactoryImpl implements ConditionModuleFragmentFactory
{
    @Override
    public DOMElement createFragment(String addonKey, String moduleKey, List<ConditionalBean> conditions)
    {
        DOMElement fragment = new DOMElement("conditions");
        fragment.addAttribute("type", CompositeConditionBean.Type.AND.name());
        addConditions(fragment, addonKey, moduleKey, conditions);
        return fragment;
    }

    private void addConditions(Element parent, String addonKey, String moduleKey, List<ConditionalBean> conditions)
    {
        for (ConditionalBean bean : conditions)
        {
            if (bean instanceof CompositeConditionBean)
            {
                CompositeConditionBean composite = (CompositeConditionBean) bean;
                // Recursion writes the composite's children under its own element; for example, an
                // OR of two singles passed at the top gives conditions AND, holding conditions OR,
                // holding two condition elements.
                Element nested = parent.addElement("conditions").addAttribute("type", composite.getType().name());
                addConditions(nested, addonKey, moduleKey, composite.getConditions());
            }
            else
            {
                SingleConditionBean single = (SingleConditionBean) bean;
                Element condition = parent.addElement("condition").addAttribute("name", single.getCondition());
                if (single.isInvert())
                {
                    // The invert attribute is written only when true; its absence means not
                    // inverted.
                    condition.addAttribute("invert", "true");
                }
                // The add-on and module keys come first in every condition, so it can be evaluated
                // for the module it guards; the bean's own parameters follow in the map's
                // iteration order.
                condition.addElement("param").addAttribute("name", "addonKey").addAttribute("value", addonKey);
                condition.addElement("param").addAttribute("name", "moduleKey").addAttribute("value", moduleKey);
                for (Map.Entry<String, String> param : single.getParams().entrySet())
                {
                    condition.addElement("param").addAttribute("name", param.getKey()).addAttribute("value", param.getValue());
                }
            }
        }
    }
}
