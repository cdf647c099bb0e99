/*
 * Replacement for com.belbeno.logging of the maker's general library, which cannot be had: builds
 * one log line from a message and its context values.
 */
package com.belbeno.logging;

public final class LogMessageBuilder
{
	public static LogMessageBuilder log(String message)
	{
		return new LogMessageBuilder(message);
	}

	/**
	 * The message followed by each context's name and value, for example
	 * {@code Session created. [Principal=bob, Session ID=42]}.
	 */
	public String with(LogContext... contexts)
	{
		StringBuilder line = new StringBuilder(m_message).append(" [");
		for (int i = 0; i < contexts.length; i++)
		{
			line.append(i == 0 ? "" : ", ").append(contexts[i]);
		}
		return line.append(']').toString();
	}

	private LogMessageBuilder(String message)
	{
		m_message = message;
	}

	private final String m_message;
}
