/*
 * Replacement for com.belbeno.lang of the maker's general library, which cannot be had: only the
 * array helper that this project calls.
 */
package com.belbeno.lang;

public final class Arrays
{
	public static <T> boolean isNullOrEmpty(T[] array)
	{
		return array == null || array.length == 0;
	}

	private Arrays()
	{
	}
}
