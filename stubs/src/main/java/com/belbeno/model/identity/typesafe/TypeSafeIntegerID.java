/*
 * Replacement for com.belbeno.model.identity.typesafe of the maker's general library, which cannot
 * be had.
 */
package com.belbeno.model.identity.typesafe;

/**
 * A type-safe identifier over a Integer; applications subclass it for each identified type.
 */
public abstract class TypeSafeIntegerID extends TypeSafeID<Integer>
{
	protected TypeSafeIntegerID(Integer id)
	{
		super(id);
	}
}
