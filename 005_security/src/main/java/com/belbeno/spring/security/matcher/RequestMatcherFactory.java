/*
 * Static shorthands that wrap Spring Security's negation, OR and AND request matchers, so matcher
 * expressions can be nested inline, for example and(x, not(y)).
 */
package com.belbeno.spring.security.matcher;

import org.springframework.security.web.util.matcher.AndRequestMatcher;
import org.springframework.security.web.util.matcher.NegatedRequestMatcher;
import org.springframework.security.web.util.matcher.OrRequestMatcher;
import org.springframework.security.web.util.matcher.RequestMatcher;

public final class RequestMatcherFactory
{

	public static NegatedRequestMatcher not( RequestMatcher matcher )
	{
		return new NegatedRequestMatcher( matcher );
	}

	public static OrRequestMatcher or( RequestMatcher... matcher )
	{
		return new OrRequestMatcher( matcher );
	}

	public static AndRequestMatcher and( RequestMatcher... matcher )
	{
		return new AndRequestMatcher( matcher );
	}

	/**
	 * The class holds only static factory methods, so no instances are created.
	 */
	private RequestMatcherFactory()
	{
		//nothing to do
	}

}
