/*
 * Contract for mapping a type, or a property of a type, to a name.
 */
package com.belbeno.spring.rest.error.response.naming;

public interface INameResolver
{
    String resolve(final Class<?> type);

    String resolve(final Class<?> type, final String name);
}
