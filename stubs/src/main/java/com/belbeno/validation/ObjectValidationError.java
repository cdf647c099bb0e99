/*
 * Replacement for com.belbeno.validation of the maker's general library, which cannot be had.
 */
package com.belbeno.validation;

/**
 * An error on a validated object, with the message code, its arguments and a default message.
 */
public class ObjectValidationError<T>
{
	public ObjectValidationError(T object, String messageCode, String defaultMessage, Object[] messageArguments)
	{
		m_object = object;
		m_messageCode = messageCode;
		m_defaultMessage = defaultMessage;
		m_messageArguments = messageArguments;
	}

	public T getObject()
	{
		return m_object;
	}

	public String getMessageCode()
	{
		return m_messageCode;
	}

	public Object[] getMessageArguments()
	{
		return m_messageArguments;
	}

	public String getDefaultMessage()
	{
		return m_defaultMessage;
	}

	private final T m_object;
	private final String m_messageCode;
	private final String m_defaultMessage;
	private final Object[] m_messageArguments;
}
