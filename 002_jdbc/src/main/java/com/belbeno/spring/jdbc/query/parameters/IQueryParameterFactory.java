/*
 * Single-method contract for building query Parameters from one object, usable as a lambda.
 */
package com.belbeno.spring.jdbc.query.parameters;

@FunctionalInterface
public interface IQueryParameterFactory<T> {
	Parameters newParameters(final T object);
}
