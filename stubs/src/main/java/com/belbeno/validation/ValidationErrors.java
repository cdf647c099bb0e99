/*
 * Replacement for com.belbeno.validation of the maker's general library, which cannot be had.
 */
package com.belbeno.validation;

import java.util.ArrayList;
import java.util.List;

/**
 * The errors found on one validated target: errors on the object itself and errors on its
 * properties, each kept in the order added.
 */
public class ValidationErrors<T>
{
	/**
	 * @param target The validated object, a T, or null when the errors carry their own objects.
	 */
	@SuppressWarnings("unchecked")
	public ValidationErrors(Object target)
	{
		m_target = (T)target;
	}

	public ValidationErrors<T> objectError(String code, String defaultMessage, Object... arguments)
	{
		m_objectErrors.add(new ObjectValidationError<>(m_target, code, defaultMessage, arguments));
		return this;
	}

	public ValidationErrors<T> propertyError(String property, Object invalidValue, String code, String defaultMessage,
		Object... arguments)
	{
		m_propertyErrors.add(new PropertyValidationError<>(m_target, property, invalidValue, code, defaultMessage, arguments));
		return this;
	}

	public List<ObjectValidationError<T>> getObjectErrors()
	{
		return m_objectErrors;
	}

	public List<PropertyValidationError<T>> getPropertyErrors()
	{
		return m_propertyErrors;
	}

	public int getErrorCount()
	{
		return m_objectErrors.size() + m_propertyErrors.size();
	}

	protected final List<ObjectValidationError<T>> m_objectErrors = new ArrayList<>();
	protected final List<PropertyValidationError<T>> m_propertyErrors = new ArrayList<>();
	private final T m_target;
}
