/*
 * Rebuilds a condition bean tree from its stored protobuf form, recursing once per nesting level.
 * Whether a stored node becomes a composite is decided purely by whether it has nested conditions.
 */
package com.atlassian.plugin.connect.plugin.storage;

import com.atlassian.plugin.connect.modules.beans.nested.CompositeConditionBean;
import com.atlassian.plugin.connect.modules.beans.nested.ConditionalBean;
import com.atlassian.plugin.connect.modules.beans.nested.SingleConditionBean;
import com.atlassian.plugin.connect.plugin.lifecycle.storage.ConditionProtos;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Turns stored conditions back into condition beans.
 */
public final class ConditionStorageConverter
{
    private ConditionStorageConverter()
    {
    }

    /**
     * A stored condition with nested conditions becomes a composite of them; any other becomes a
     * single condition.
     */
    public static ConditionalBean fromProtobufCondition(ConditionProtos.Condition condition)
    {
        // A node with no nested conditions becomes a single condition even if a composite type is
        // stored on it.
        if (condition.getConditionsCount() > 0)
        {
            List<ConditionalBean> nested = condition.getConditionsList().stream()
                    .map(ConditionStorageConverter::fromProtobufCondition)
                    .collect(Collectors.toList());
            // Only OR maps to OR; any other stored type reads as AND, the same type the XML
            // fragment gives its root.
            return new CompositeConditionBean(nested,
                    condition.getType() == ConditionProtos.Condition.CompositeType.OR
                            ? CompositeConditionBean.Type.OR : CompositeConditionBean.Type.AND);
        }
        return new SingleConditionBean(condition.getCondition(), condition.getInvert(), condition.getParamsMap());
    }
}
