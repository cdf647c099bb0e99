/*
 * Replacement for com.belbeno.model.identity.typesafe of the maker's general library, which cannot
 * be had.
 */
package com.belbeno.model.identity.typesafe;

import com.belbeno.model.identity.IIdentifier;

import java.util.Objects;

/**
 * An identifier whose class tells what it identifies. Two IDs are equal when they are of the same
 * class and hold equal values.
 */
public abstract class TypeSafeID<T> implements IIdentifier
{
	protected TypeSafeID(T id)
	{
		m_id = id;
	}

	public T getID()
	{
		return m_id;
	}

	@Override
	public boolean equals(Object obj)
	{
		return obj != null && obj.getClass() == getClass() && Objects.equals(m_id, ((TypeSafeID<?>)obj).m_id);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(getClass(), m_id);
	}

	/**
	 * The value's own text, for example "42".
	 */
	@Override
	public String toString()
	{
		return String.valueOf(m_id);
	}

	private final T m_id;
}
