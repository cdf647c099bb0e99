/*
 * Replacement for com.belbeno.validation of the maker's general library, which cannot be had.
 */
package com.belbeno.validation;

/**
 * Thrown when a validated object has errors; it carries them.
 */
public class ValidationException extends RuntimeException
{
	public ValidationException(ValidationErrors<?> errors)
	{
		super(errors.getErrorCount() + " validation error(s)");
		m_errors = errors;
	}

	public ValidationErrors<?> getErrors()
	{
		return m_errors;
	}

	private final ValidationErrors<?> m_errors;
}
