package com.belbeno.spring.security.csrf;

import org.springframework.security.web.csrf.CsrfException;

/**
 * An invalid CSRF token exception.
 */
public class CSRFTokenInvalidException extends CsrfException {

	/**
	 * The constructor.
	 * 
	 * @param message  The message.
	 */
	public CSRFTokenInvalidException(String message)
	{
		// This carries only a message, with no token type or name.
		super(message);
	}
}
