/*
 * Contract for building Parameters from one key and value pair; Parameters.batchByKey calls it
 * once per entry.
 */
package com.belbeno.spring.jdbc.query.parameters;

public interface IQueryKeyedInsertParameterFactory<K, T> {
	Parameters newParameters(final K key, final T value);
}
