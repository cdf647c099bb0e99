/*
 * Contract for turning an iterable of objects into a list of Parameters.
 */
package com.belbeno.spring.jdbc.query.parameters;

import java.util.List;

public interface IQueryBatchParameterFactory<T> {
	List<Parameters> batchParameters(final Iterable<? extends T> objects);
}
