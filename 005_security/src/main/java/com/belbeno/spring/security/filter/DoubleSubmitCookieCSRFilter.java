/*
 * Rejects requests that the given matcher selects unless the CSRF token the token provider reads
 * as the session token equals the one it reads from a request header. The superclass applies the
 * matcher, adapted to a request condition, and calls proceedAfterConditionMatches only for
 * matching requests. Each failure is passed to the access denied handler with an exception that
 * either names the missing token's location and name or reports a mismatch. Multipart requests are
 * not checked here at all.
 */
package com.belbeno.spring.security.filter;

import com.belbeno.contracts.Contracts;
import com.belbeno.spring.mvc.filter.RequestConditionMatchingFilter;
import com.belbeno.spring.security.csrf.CSRFTokenInvalidException;
import com.belbeno.spring.security.csrf.CSRFTokenMissingException;
import com.belbeno.spring.security.matcher.RequestMatcherRequestConditionAdapter;
import com.belbeno.spring.security.session.DoubleSubmitCookieCSRFTokenProvider;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.web.access.AccessDeniedHandler;
import org.springframework.security.web.util.matcher.RequestMatcher;
import org.springframework.web.multipart.MultipartResolver;

/**
 * A double submit cookie CSRF protection filter aware of multipart requests.
 */
@SuppressWarnings("squid:S1948")
public class DoubleSubmitCookieCSRFilter extends RequestConditionMatchingFilter {
	private MultipartResolver m_multipartResolver;
	private DoubleSubmitCookieCSRFTokenProvider m_tokenProvider;
	private AccessDeniedHandler m_accessDeniedHandler;

	/**
	 * Constructor.
	 * 
	 * @param requestMatcher       The request matcher determining on which requests filtering is applied.
	 * @param multipartResolver    The multipart resolver.
	 * @param tokenProvider        The token provider.
	 * @param accessDeniedHandler  The handler for when CSRF tokens are missing or invalid.
	 */
	public DoubleSubmitCookieCSRFilter(
			RequestMatcher requestMatcher,
			MultipartResolver multipartResolver,
			DoubleSubmitCookieCSRFTokenProvider tokenProvider,
			AccessDeniedHandler accessDeniedHandler)
	{
		// Adapting the matcher to a condition lets the superclass decide which requests reach the
		// token check below.
		super(RequestMatcherRequestConditionAdapter.condition(requestMatcher));
		
		m_multipartResolver = Contracts.nonNullValue(multipartResolver, "multipart resolver");
		m_tokenProvider = Contracts.nonNullValue(tokenProvider, "token provider");
		m_accessDeniedHandler = Contracts.nonNullValue(accessDeniedHandler, "access denied handler");
	}
	
	@Override
	protected boolean proceedAfterConditionMatches(
			HttpServletRequest request,
			HttpServletResponse response)
			throws ServletException, IOException
	{
		// Multipart requests return true without any token check, since this method never resolves
		// their bodies.
		if (!m_multipartResolver.isMultipart(request)) {
			String sessionToken = m_tokenProvider.getSessionToken(request);
			String headerToken = m_tokenProvider.getHeaderToken(request);

			// The cookie token is checked before the header token, so a request missing both is
			// reported as a missing COOKIE token under the provider's cookie token name.
			if (sessionToken == null) {
				m_accessDeniedHandler.handle(
						request,
						response,
						new CSRFTokenMissingException(
							"A CSRF token was not provided.",
							CSRFTokenMissingException.CSRFTokenType.COOKIE,
							m_tokenProvider.getCookieTokenName()));
				// Each failure path returns false only after the access denied handler has been
				// given the request and response.
				return false;
			}

			if (headerToken == null) {
				m_accessDeniedHandler.handle(
						request,
						response,
						new CSRFTokenMissingException(
							"A CSRF token was not provided.",
							CSRFTokenMissingException.CSRFTokenType.HEADER,
							m_tokenProvider.getHeaderTokenName()));
				return false;
			}

			// sessionToken is known to be non-null here, so equals cannot throw; for example a
			// cookie token "abc" with a header token "abd" produces the invalid-token exception.
			if (!sessionToken.equals(headerToken)) {
				m_accessDeniedHandler.handle(
						request,
						response,
						new CSRFTokenInvalidException(
							"The CSRF tokens in the header and cookie do not match."));
				return false;
			}
		}
		return true;
	}
}
