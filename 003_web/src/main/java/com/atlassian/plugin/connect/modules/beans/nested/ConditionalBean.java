package com.atlassian.plugin.connect.modules.beans.nested;

/**
 * A condition guarding a module: a {@link SingleConditionBean} or a {@link CompositeConditionBean}.
 */
public interface ConditionalBean
{
}
