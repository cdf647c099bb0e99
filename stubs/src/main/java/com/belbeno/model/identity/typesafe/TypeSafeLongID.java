/*
 * Replacement for com.belbeno.model.identity.typesafe of the maker's general library, which cannot
 * be had.
 */
package com.belbeno.model.identity.typesafe;

/**
 * A type-safe identifier over a Long; applications subclass it for each identified type.
 */
public abstract class TypeSafeLongID extends TypeSafeID<Long>
{
	protected TypeSafeLongID(Long id)
	{
		super(id);
	}
}
