/*
 * Holds a list of nested conditions and whether all (AND) or any (OR) must hold; the list is kept
 * as passed, not copied, and may itself hold further composites.
 */
package com.atlassian.plugin.connect.modules.beans.nested;

import java.util.List;

/**
 * Nested conditions joined by AND or OR.
 */
public class CompositeConditionBean implements ConditionalBean
{
    public enum Type
    {
        AND, OR
    }

    private final List<ConditionalBean> conditions;
    private final Type type;

    public CompositeConditionBean(List<ConditionalBean> conditions, Type type)
    {
        this.conditions = conditions;
        this.type = type;
    }

    public List<ConditionalBean> getConditions()
    {
        return conditions;
    }

    public Type getType()
    {
        return type;
    }
}
