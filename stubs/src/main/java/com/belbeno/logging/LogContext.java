/*
 * Replacement for com.belbeno.logging of the maker's general library, which cannot be had: a named
 * value attached to a log message.
 */
package com.belbeno.logging;

public final class LogContext
{
	public static LogContext context(String name, Object value)
	{
		return new LogContext(name, value);
	}

	@Override
	public String toString()
	{
		return m_name + "=" + m_value;
	}

	private LogContext(String name, Object value)
	{
		m_name = name;
		m_value = value;
	}

	private final String m_name;
	private final Object m_value;
}
