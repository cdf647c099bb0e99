/*
 * Builds batch parameters by applying the subclass's newParameters to each element of an iterable;
 * subclasses supply only that one method.
 */
package com.belbeno.spring.jdbc.query.parameters;

import java.util.ArrayList;
import java.util.List;

public abstract class BatchableParameterFactory<T> implements IQueryBatchParameterFactory<T>, IQueryParameterFactory<T> {
	@SuppressWarnings("ConstantConditions")
	@Override
	public List<Parameters> batchParameters(final Iterable<? extends T> objects) {
		final List<Parameters> batchParameters = new ArrayList<>();
		// A null iterable yields an empty list, and null elements are skipped.
		if (objects != null) {
			for (final T object : objects) {
				if (object != null) {
					batchParameters.add(newParameters(object));
				}
			}
		}
		return batchParameters;
	}
}
