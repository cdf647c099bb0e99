/*
 * Replacement for com.belbeno.lang of the maker's general library, which cannot be had: only the
 * exception helpers that this project calls.
 */
package com.belbeno.lang;

public final class Exceptions
{
	/**
	 * The first throwable of the cause chain, the throwable itself first, that is of the type, or
	 * null.
	 */
	public static <T extends Throwable> T getCause(Throwable throwable, Class<T> type)
	{
		for (Throwable cause = throwable; cause != null; cause = next(cause))
		{
			if (type.isInstance(cause))
			{
				return type.cast(cause);
			}
		}
		return null;
	}

	/**
	 * The root cause of the chain; the throwable itself when it has no cause.
	 */
	public static Throwable getCause(Throwable throwable)
	{
		Throwable root = throwable;
		while (next(root) != null)
		{
			root = next(root);
		}
		return root;
	}

	/**
	 * The text that failed to parse, read from the exception's message: {@code For input string:
	 * "12x"} gives {@code 12x}. A message without quotes is returned as it is.
	 */
	public static String getInvalidInput(NumberFormatException exception)
	{
		String message = exception.getMessage();
		if (message == null)
		{
			return null;
		}
		int start = message.indexOf('"');
		int end = message.lastIndexOf('"');
		return start < end ? message.substring(start + 1, end) : message;
	}

	private static Throwable next(Throwable throwable)
	{
		// A cause that is the throwable itself ends the chain.
		Throwable cause = throwable.getCause();
		return cause == throwable ? null : cause;
	}

	private Exceptions()
	{
	}
}
