/*
 * Replacement for com.belbeno.validation of the maker's general library, which cannot be had.
 */
package com.belbeno.validation;

/**
 * An error on one property of a validated object, holding the property's name and invalid value.
 */
public class PropertyValidationError<T> extends ObjectValidationError<T>
{
	public PropertyValidationError(T object, String property, Object invalidValue, String messageCode,
		String defaultMessage, Object[] messageArguments)
	{
		super(object, messageCode, defaultMessage, messageArguments);
		m_property = property;
		m_invalidValue = invalidValue;
	}

	public String getProperty()
	{
		return m_property;
	}

	public Object getInvalidValue()
	{
		return m_invalidValue;
	}

	private final String m_property;
	private final Object m_invalidValue;
}
