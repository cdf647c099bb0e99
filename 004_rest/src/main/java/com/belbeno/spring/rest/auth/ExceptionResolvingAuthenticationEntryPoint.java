/*
 * Renders an authentication failure through the application's HandlerExceptionResolver, so
 * failures raised before any controller runs get the same error response as controller exceptions.
 * The resolver is injected once and shared by all requests. commence binds the current request to
 * the thread only while the resolver runs.
 */
package com.belbeno.spring.rest.auth;

import com.belbeno.contracts.Contracts;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.AuthenticationEntryPoint;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.HandlerExceptionResolver;

public class ExceptionResolvingAuthenticationEntryPoint implements AuthenticationEntryPoint {
	@Autowired
	public ExceptionResolvingAuthenticationEntryPoint(HandlerExceptionResolver handlerExceptionResolver) {
		m_handlerExceptionResolver = Contracts.nonNullValue(handlerExceptionResolver, "handler exception resolver");
	}

	@Override
	public void commence(HttpServletRequest request, HttpServletResponse response, AuthenticationException exception) throws IOException, ServletException {
		// The previous thread-bound attributes, possibly null, are saved here so that the finally
		// block restores them rather than leaving this request bound to the thread.
		RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
		try {
			RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
			// The handler argument is null because no controller was selected, and the returned
			// ModelAndView is ignored, so anything the client sees must be written by the resolver
			// itself.
			m_handlerExceptionResolver.resolveException(request, response, null, exception);
		} finally {
			RequestContextHolder.setRequestAttributes(attributes);
		}
	}

	private HandlerExceptionResolver m_handlerExceptionResolver;
}
