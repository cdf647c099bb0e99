/*
 * Replacement for com.belbeno.model.identity of the maker's general library, which cannot be had.
 */
package com.belbeno.model.identity;

/**
 * Marks a type that identifies an object.
 */
public interface IIdentifier
{
}
