/*
 * Parses multipart bodies before the rest of the filter chain runs, so that upload failures such
 * as an exceeded size limit surface here. Any MultipartException or IllegalStateException from
 * that parsing or from later in the chain is caught and handed to the handler exception resolver.
 * Non-multipart requests go straight to the chain.
 */
package com.belbeno.spring.security.filter;

import com.belbeno.contracts.Contracts;
import com.belbeno.lang.Exceptions;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;
import org.springframework.web.multipart.MultipartException;
import org.springframework.web.multipart.MultipartResolver;
import org.springframework.web.servlet.HandlerExceptionResolver;

/**
 * The post size exception filter.
 */
@Component
public class PostSizeExceptionHandlerFilter extends OncePerRequestFilter {
	private MultipartResolver m_multipartResolver;
	private HandlerExceptionResolver m_handlerExceptionResolver;

	/**
	 * The constructor.
	 * @param multipartResolver     The multipart resolver.
	 * @param handlerExceptionResolver  The exception handler.
	 */
	@Autowired
	public PostSizeExceptionHandlerFilter(
			MultipartResolver multipartResolver,
			HandlerExceptionResolver handlerExceptionResolver)
	{
		m_multipartResolver       = Contracts.nonNullValue(multipartResolver, "multipart resolver");
		m_handlerExceptionResolver = Contracts.nonNullValue(handlerExceptionResolver, "handler exception resolver");
	}

	@Override
	protected void doFilterInternal(
			HttpServletRequest request,
			HttpServletResponse response,
			FilterChain filterChain)
			throws ServletException, IOException
	{
		try {
			if (m_multipartResolver.isMultipart(request)) {
				// getParts forces the body to be parsed now; otherwise a size-limit failure would
				// appear only when something further down first reads the parts.
				request.getParts();  // Make sure to invoke this to trigger maxPostSize exception catching.
			}

			// The chain call sits inside the try, so the same two exception types thrown
			// downstream are also routed to the resolver.
			filterChain.doFilter(request, response);
		} catch (MultipartException | IllegalStateException exception) {
			// The resolver gets the extracted cause when it is an Exception, otherwise the caught
			// exception, with a null handler. Its returned ModelAndView is not checked, and the
			// exception is never rethrown.
			Throwable cause = Exceptions.getCause(exception);

			if (cause instanceof Exception) {
				m_handlerExceptionResolver.resolveException(request, response, null, (Exception)cause);
			} else {
				m_handlerExceptionResolver.resolveException(request, response, null, exception);
			}
		}
	}
}
