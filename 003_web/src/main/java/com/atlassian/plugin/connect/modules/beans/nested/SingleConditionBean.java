/*
 * Holds one condition's name, invert flag and parameter map as given, without copying or checking
 * them; ConditionModuleFragmentFactoryImpl writes invert only when true and puts these parameters
 * after the add-on and module keys.
 */
package com.atlassian.plugin.connect.modules.beans.nested;

import java.util.Map;

/**
 * One named condition, possibly inverted, with its parameters.
 */
public class SingleConditionBean implements ConditionalBean
{
    private final String condition;
    private final boolean invert;
    private final Map<String, String> params;

    public SingleConditionBean(String condition, boolean invert, Map<String, String> params)
    {
        this.condition = condition;
        this.invert = invert;
        this.params = params;
    }

    public String getCondition()
    {
        return condition;
    }

    public boolean isInvert()
    {
        return invert;
    }

    public Map<String, String> getParams()
    {
        return params;
    }
}
