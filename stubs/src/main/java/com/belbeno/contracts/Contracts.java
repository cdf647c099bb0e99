/*
 * Replacement for com.belbeno.contracts of the maker's general library, which cannot be had:
 * only the argument checks that this project calls.
 */
package com.belbeno.contracts;

/**
 * Argument checks that throw IllegalArgumentException when a contract is broken.
 */
public final class Contracts
{
	/**
	 * Returns the value, or throws IllegalArgumentException naming it when it is null.
	 */
	public static <T> T nonNullValue(T value, String name)
	{
		if (value == null)
		{
			throw new IllegalArgumentException("The " + name + " must not be null.");
		}
		return value;
	}

	public static NumberContract number(int value)
	{
		return new NumberContract(value);
	}

	/**
	 * Checks on one int value.
	 */
	public static final class NumberContract
	{
		private NumberContract(int value)
		{
			m_value = value;
		}

		public NumberContract mustBeGreaterThan(int bound)
		{
			if (m_value <= bound)
			{
				throw new IllegalArgumentException("The number " + m_value + " must be greater than " + bound + ".");
			}
			return this;
		}

		public int value()
		{
			return m_value;
		}

		private final int m_value;
	}

	private Contracts()
	{
	}
}
