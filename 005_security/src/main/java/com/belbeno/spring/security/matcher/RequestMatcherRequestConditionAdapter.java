package com.belbeno.spring.security.matcher;

import com.belbeno.contracts.Contracts;

import javax.servlet.http.HttpServletRequest;

import org.springframework.security.web.util.matcher.RequestMatcher;
import org.springframework.web.servlet.mvc.condition.RequestCondition;

/**
 * Adapter class for RequestMatchers (Spring Security extension) to act as a RequestCondition (Spring MVC extension)
 */
public final class RequestMatcherRequestConditionAdapter implements RequestCondition<RequestMatcherRequestConditionAdapter>
{
	public static RequestMatcherRequestConditionAdapter condition( RequestMatcher requestMatcher )
	{
		return new RequestMatcherRequestConditionAdapter( requestMatcher );
	}

	private RequestMatcherRequestConditionAdapter( RequestMatcher requestMatcher )
	{
		m_requestMatcher = Contracts.nonNullValue( requestMatcher, "request matcher" );
	}

	/**
	 * Combining type-level and method-level conditions yields one adapter that needs both
	 * matchers, through an AND matcher.
	 */
	@Override
	public RequestMatcherRequestConditionAdapter combine( RequestMatcherRequestConditionAdapter other )
	{
		return new RequestMatcherRequestConditionAdapter( RequestMatcherFactory.and( m_requestMatcher, other.m_requestMatcher ) );
	}

	@Override
	public RequestMatcherRequestConditionAdapter getMatchingCondition( HttpServletRequest request )
	{
		// Returning null tells Spring MVC that this mapping does not apply to the request.
		return m_requestMatcher.matches( request ) ? this : null;
	}

	/**
	 * A result of 0 means this condition never ranks one matching mapping above another.
	 */
	@Override
	public int compareTo( RequestMatcherRequestConditionAdapter other, HttpServletRequest request )
	{
		// *HACK*
		// since there type is self and there is no fine-tuning here, we don't care
		return 0;
	}

	@Override
	public String toString()
	{
		return m_requestMatcher.toString();
	}

	private RequestMatcher m_requestMatcher;
}
