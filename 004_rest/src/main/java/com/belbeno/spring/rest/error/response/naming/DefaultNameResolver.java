/*
 * Resolves a type to its simple class name and a property name to itself, unchanged.
 */
package com.belbeno.spring.rest.error.response.naming;

public class DefaultNameResolver implements INameResolver
{
    @Override
    public String resolve(final Class<?> type)
    {
        return type.getSimpleName();
    }

    @Override
    public String resolve(final Class<?> type, final String name)
    {
        return name;
    }
}
