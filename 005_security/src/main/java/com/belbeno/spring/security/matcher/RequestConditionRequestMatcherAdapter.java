/*
 * Lets a group of Spring MVC RequestConditions be used wherever Spring Security expects a
 * RequestMatcher. A request matches only when every wrapped condition returns a non-null matching
 * condition for it.
 */
package com.belbeno.spring.security.matcher;

import com.belbeno.contracts.Contracts;

import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;

import org.springframework.security.web.util.matcher.RequestMatcher;
import org.springframework.web.servlet.mvc.condition.RequestCondition;

/**
 * Adapter class for RequestConditions (Spring MVC extension) to act as a RequestMatcher (Spring Security extension)
 */
public final class RequestConditionRequestMatcherAdapter implements RequestMatcher
{
	/**
	 * With no arguments the array is empty, and the resulting matcher accepts every request.
	 */
	public static RequestConditionRequestMatcherAdapter matcher( RequestCondition<?>... requestCondition )
	{
		return new RequestConditionRequestMatcherAdapter( requestCondition );
	}

	private RequestConditionRequestMatcherAdapter( RequestCondition<?>... requestCondition )
	{
		// Only a null array is rejected here, and the array is stored as given.
		m_requestConditions = Contracts.nonNullValue( requestCondition, "request condition" );
	}

	@Override
	public boolean matches( HttpServletRequest request )
	{
		boolean matches = true;
		for (RequestCondition<?> requestCondition : m_requestConditions)
		{
			// The &= operator does not short-circuit, so every condition is evaluated even after
			// one has failed. For example, with conditions [miss, hit] the result is false, but
			// the second condition is still queried.
			matches &= requestCondition.getMatchingCondition( request ) != null;
		}
		return matches;
	}

	@Override
	public String toString()
	{
		// Prints the wrapped conditions in array order.
		return Arrays.toString( m_requestConditions );
	}

	private RequestCondition<?>[] m_requestConditions;
}
