/*
 * Replacement for com.belbeno.model.identity.typesafe of the maker's general library, which cannot
 * be had.
 */
package com.belbeno.model.identity.typesafe;

/**
 * A type-safe identifier over a String; applications subclass it for each identified type.
 */
public abstract class TypeSafeStringID extends TypeSafeID<String>
{
	protected TypeSafeStringID(String id)
	{
		super(id);
	}
}
