package com.belbeno.spring.security.csrf;

import com.belbeno.contracts.Contracts;
import com.belbeno.lang.Exceptions;
import com.belbeno.spring.security.session.DoubleSubmitCookieCSRFTokenProvider;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.web.access.AccessDeniedHandler;
import org.springframework.web.filter.OncePerRequestFilter;
import org.springframework.web.multipart.MultipartException;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.multipart.MultipartResolver;
import org.springframework.web.servlet.HandlerExceptionResolver;
import org.springframework.web.servlet.ModelAndView;

/**
 * <p>
 * This CSRF filter protects multipart requests.  When multipart resolving is configured, this should be placed before
 * that resolver in the filter order.
 * </p>
 * <p>
 * The filter checks multipart requests for CSRF tokens.  If missing or invalid, access is denied before the request
 * is passed on to the rest of the filter chain.
 * </p>
 * <p>
 * This filter requires that when performing multipart uploads the CSRF token is included in the multipart body.
 * </p>
 */
public class CSRFMultipartFilter extends OncePerRequestFilter {
	private MultipartResolver m_multipartResolver;
	private DoubleSubmitCookieCSRFTokenProvider m_tokenProvider;
	private AccessDeniedHandler m_accessDeniedHandler;
	private HandlerExceptionResolver m_handlerExceptionResolver;

	/**
	 * Constructor.
	 * 
	 * @param multipartResolver       The multipart resolver, typically the same one used by Spring.
	 * @param tokenProvider           The token provider.
	 * @param accessDeniedHandler     The handler for when CSRF tokens are missing or invalid.
	 * @param handlerExceptionResolver The exception resolver.
	 */
	public CSRFMultipartFilter(
			MultipartResolver multipartResolver,
			DoubleSubmitCookieCSRFTokenProvider tokenProvider,
			AccessDeniedHandler accessDeniedHandler,
			HandlerExceptionResolver handlerExceptionResolver)
	{
		m_multipartResolver = Contracts.nonNullValue(multipartResolver, "multipart resolver");
		m_tokenProvider = Contracts.nonNullValue(tokenProvider, "token provider");
		m_accessDeniedHandler = Contracts.nonNullValue(accessDeniedHandler, "access denied handler");
		m_handlerExceptionResolver = Contracts.nonNullValue(handlerExceptionResolver, "handler exception resolver");
	}
	
	@Override
	protected void doFilterInternal(
			HttpServletRequest request,
			HttpServletResponse response,
			FilterChain filterChain)
			throws ServletException, IOException
	{
		// Non-multipart requests pass straight through with no token check from this filter.
		if (m_multipartResolver.isMultipart(request)) {
			try {
				// The body has to be parsed before the token can be read from a multipart field.
				// The resolved request, not the original, goes down the chain so later code sees
				// the parsed parts.
				MultipartHttpServletRequest finalRequest = m_multipartResolver.resolveMultipart(request);

				try {
					if (verifyCSRFTokens(finalRequest, response)) {
						filterChain.doFilter(finalRequest, response);
					}
				} finally {
					// Uploaded parts are cleaned up even when access is denied or the chain
					// throws.
					m_multipartResolver.cleanupMultipart(finalRequest);
				}
			} catch (MultipartException | IllegalStateException exception) {
				// Failures, such as a size limit being exceeded, go to the resolver and are rethrown
				// only when it leaves them unresolved. The extracted cause goes to the resolver, and
				// the caught exception is used when that cause is not an Exception. The handler
				// argument is null because no handler has been chosen yet.
				Throwable cause = Exceptions.getCause(exception);
				ModelAndView resolved;

				if (cause instanceof Exception) {
					resolved = m_handlerExceptionResolver.resolveException(request, response, null, (Exception)cause);
				} else {
					resolved = m_handlerExceptionResolver.resolveException(request, response, null, exception);
				}
				if (resolved == null) {
					throw exception;
				}
			}
		} else {
			filterChain.doFilter(request, response);
		}
	}

	/**
	 * The checks run in a fixed order: cookie token, then body parameter, then equality. The first
	 * failure is reported to the access denied handler, and false keeps the request out of the
	 * chain.
	 */
	private boolean verifyCSRFTokens(
			MultipartHttpServletRequest request,
			HttpServletResponse response)
			throws MultipartException, IOException, ServletException
	{
		String sessionToken;
		String csrfToken;

		sessionToken = m_tokenProvider.getSessionToken(request);
		csrfToken = m_tokenProvider.getParameterToken(request);

		if (sessionToken == null) {
			m_accessDeniedHandler.handle(
					request,
					response,
					new CSRFTokenMissingException(
						"A CSRF token was not provided.",
						CSRFTokenMissingException.CSRFTokenType.COOKIE,
						m_tokenProvider.getCookieTokenName()));
			return false;
		}

		if (csrfToken == null) {
			m_accessDeniedHandler.handle(
					request,
					response,
					new CSRFTokenMissingException(
						"A CSRF token was not provided.",
						CSRFTokenMissingException.CSRFTokenType.PARAMETER,
						m_tokenProvider.getHeaderTokenName()));
			return false;
		}

		// Both tokens are non-null here, and the comparison is an exact, case-sensitive string
		// match.
		if (!sessionToken.equals(csrfToken)) {
			m_accessDeniedHandler.handle(
					request,
					response,
					new CSRFTokenInvalidException(
						"The CSRF tokens in the header and cookie do not match."));
			return false;
		}

		return true;
	}
}
