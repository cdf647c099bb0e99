/*
 * Replacement for com.belbeno.model.identity of the maker's general library, which cannot be had.
 */
package com.belbeno.model.identity;

/**
 * An object with an identifier.
 */
public interface IIdentifiable<K extends IIdentifier>
{
	K getID();
}
