// Replacement for the com.atlassian.test helper of the same name (library not served by Maven Central).
package com.atlassian.test;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReflectionFunctions
{
    private ReflectionFunctions()
    {
    }

    /**
     * A function calling the named public no-argument method; the method is looked up when the
     * function is applied, so a missing one fails then with an IllegalArgumentException.
     */
    public static <F, T> NamedFunction<F, T> accessor(final Class<F> type, final Class<T> resultType, final String methodName)
    {
        return new NamedFunction<F, T>()
        {
            public T apply(F input)
            {
                try
                {
                    Method method = type.getMethod(methodName);
                    return resultType.cast(method.invoke(input));
                }
                catch (NoSuchMethodException e)
                {
                    throw new IllegalArgumentException(type.getName() + " has no method " + methodName, e);
                }
                catch (IllegalAccessException e)
                {
                    throw new IllegalStateException(e);
                }
                catch (InvocationTargetException e)
                {
                    throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
                }
            }

            public String toString()
            {
                return methodName;
            }
        };
    }
}
