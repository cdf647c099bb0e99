package com.belbeno.spring.security;

import com.belbeno.contracts.Contracts;

import org.springframework.security.authentication.InternalAuthenticationServiceException;

/**
 * Represents an authentication failure exception with extra properties describing when
 * an authentication service might be available again.
 */
public class AuthenticationServicesNotAvailableException extends InternalAuthenticationServiceException {
	private int m_retryDuration;
	
	/**
	 * Constructor.
	 * 
	 * @param message     the message.
	 * @param retryDuration  the duration after which it is again possible to connect to the external
	 *                    authentication providers.
	 */
	public AuthenticationServicesNotAvailableException(
			String message,
			int retryDuration)
	{
		super(message);
		// The contract check requires a duration greater than zero, so a constructed exception
		// never reports zero or a negative retry duration. The unit is not fixed here, so callers
		// and readers of getRetryDuration must agree on it.
		m_retryDuration = Contracts.number(retryDuration).mustBeGreaterThan(0).value();
	}

	/**
	 * Constructor.
	 * 
	 * @param message     the message.
	 * @param cause       the cause.
	 * @param retryDuration  the duration after which it is again possible to connect to the external
	 *                    authentication providers.
	 */
	public AuthenticationServicesNotAvailableException(
			String message,
			Throwable cause,
			int retryDuration)
	{
		super(message, cause);
		m_retryDuration = Contracts.number(retryDuration).mustBeGreaterThan(0).value();
	}

	/**
	 * Gets the duration after which it is again possible to connect to the external
	 * authentication providers.
	 *
	 * @return int
	 */
	public int getRetryDuration() {
		return m_retryDuration;
	}
}
