package com.belbeno.spring.security.csrf;

import com.belbeno.contracts.Contracts;

import org.springframework.security.web.csrf.CsrfException;

/**
 * A missing CSRF token exception that reveals expected token information.
 */
public class CSRFTokenMissingException extends CsrfException {
	/**
	 * An enumeration of token types to represent locations of a token.
	 */
	public enum CSRFTokenType {
		/**
		 * Represents a token in a cookie.
		 */
		COOKIE,

		/**
		 * Represents a token in a header.
		 */
		HEADER,

		/**
		 * Represents a token in a request parameter, typically a request body parameter.
		 */
		PARAMETER
	}
	
	private CSRFTokenType m_tokenType;
	private String m_parameterName;

	/**
	 * The constructor.
	 * 
	 * @param message        The message.
	 * @param tokenType      The type of token.
	 * @param parameterName  The returned parameter name.
	 */
	public CSRFTokenMissingException(
			String message,
			CSRFTokenType tokenType,
			String parameterName)
	{
		super(message);
		// The type and name are both required, so neither getter returns null for a constructed
		// exception.
		m_tokenType = Contracts.nonNullValue(tokenType, "token type");
		m_parameterName = Contracts.nonNullValue(parameterName, "parameter name");
	}

	/**
	 * Gets the type of token that was expected.
	 * 
	 * @return The token type, one of "cookie", "header", or "parameter".
	 */
	public String getTokenType() {
		// This is the lowercase enum name; COOKIE gives "cookie". Renaming a constant changes the
		// string that callers receive.
		return m_tokenType.name().toLowerCase();
	}

	/**
	 * Gets the parameter name of the token that was expected.  For cookies, this is the cookie name.
	 * For headers, this is the header name.  For request parameters, this is the parameter name
	 * provided in the request body.
	 * 
	 * @return The parameter name.
	 */
	public String getParameterName() {
		return m_parameterName;
	}
}
