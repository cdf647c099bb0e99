/*
 * Replacement for com.belbeno.lang of the maker's general library, which cannot be had: only the
 * collection helpers that this project calls.
 */
package com.belbeno.lang;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class Collections
{
	/**
	 * A modifiable set of the values, in their order.
	 */
	@SafeVarargs
	public static <T> Set<T> setOf(T... values)
	{
		return new LinkedHashSet<>(Arrays.asList(values));
	}

	/**
	 * A modifiable list of the values, in their order.
	 */
	@SafeVarargs
	public static <T> List<T> listOf(T... values)
	{
		return new ArrayList<>(Arrays.asList(values));
	}

	/**
	 * A modifiable list of all the elements of the iterables, in their order.
	 */
	@SafeVarargs
	public static <T> List<T> listOfAll(Iterable<? extends T>... iterables)
	{
		List<T> all = new ArrayList<>();
		for (Iterable<? extends T> iterable : iterables)
		{
			iterable.forEach(all::add);
		}
		return all;
	}

	public static boolean isNullOrEmpty(Collection<?> collection)
	{
		return collection == null || collection.isEmpty();
	}

	private Collections()
	{
	}
}
