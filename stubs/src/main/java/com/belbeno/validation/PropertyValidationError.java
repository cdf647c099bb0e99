/*
 * Replacement for com.belbeno.validation of the maker's general library, which cannot be had.
 */
package com.belbeno.validation;

/**
 * An error on one property of a validated object. The property's name and invalid value are
 * taken as the callers pass them, but not kept, since nothing reads them.
 */
public class PropertyValidationError<T> extends ObjectValidationError<T>
{
	public PropertyValidationError(T object, String property, Object invalidValue, String messageCode,
		String defaultMessage, Object[] messageArguments)
	{
		super(object, messageCode, defaultMessage, messageArguments);
	}
}
