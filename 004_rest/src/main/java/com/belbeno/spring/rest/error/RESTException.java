package com.belbeno.spring.rest.error;

import com.belbeno.contracts.Contracts;

import org.springframework.http.HttpStatus;

public class RESTException extends RuntimeException {

	/**
	 * Constructs a new {@code RESTException} with the given cause, HTTP status code, and optional parameters.
	 * @param cause the cause
	 * @param statusCode the HTTP status code
	 * @param parameters the optional parameters
	 */
	public RESTException(Throwable cause, HttpStatus statusCode, Object... parameters) {
		// Only the cause is passed up, so getMessage comes from the cause.
		super(cause);
		// A status is required. Parameters may be empty, since varargs gives an empty array when
		// none are passed.
		m_statusCode = Contracts.nonNullValue(statusCode, "status code");
		m_parameters = parameters;
	} 

	public Object[] getParameters() {
		// Returns the stored array itself; it is never copied.
		return m_parameters;
	}
	
	public HttpStatus getStatusCode() {
		return m_statusCode;
	}

	private HttpStatus m_statusCode;
	private Object[] m_parameters;
}
