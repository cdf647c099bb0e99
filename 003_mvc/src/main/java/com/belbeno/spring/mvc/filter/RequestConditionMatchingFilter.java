/*
 * A once-per-request servlet filter base that wraps the rest of the chain in two subclass hooks,
 * but only when its RequestCondition matches the request. On a match, proceedAfterConditionMatches
 * runs first and can stop the chain by returning false. afterMatchedFilterInvoked then runs in a
 * finally block, whether the chain ran, was vetoed or threw. Exceptions from either hook are
 * logged and swallowed, and requests that do not match pass straight down the chain with neither
 * hook called.
 */
package com.belbeno.spring.mvc.filter;

import com.belbeno.contracts.Contracts;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.filter.OncePerRequestFilter;
import org.springframework.web.servlet.mvc.condition.RequestCondition;

public abstract class RequestConditionMatchingFilter extends OncePerRequestFilter
{
	// PUBLIC ==========================================================================================================

	// CONSTRUCTORS ----------------------------------------------------------------------------
	public RequestConditionMatchingFilter(RequestCondition<?> requestMatcher)
	{
		// The condition is set once here and consulted on every request.
		m_requestCondition = Contracts.nonNullValue(requestMatcher, "request matcher");
	}

	// OVERRIDDEN ------------------------------------------------------------------------------
	protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
		throws ServletException, IOException
	{
		// Check to see if this request matches the condition associated with the filter
		boolean conditionMatches = m_requestCondition.getMatchingCondition(request) != null;

		// A match means getMatchingCondition returned a non-null condition for this request.
		if(conditionMatches)
		{
			// The finally below makes the post hook run even when the chain throws.
			try
			{
				// Pre-filter call to allow sub-classes to modify the servlet request/response
				// if necessary.  Also allow sub-classes to dictate if the request should continue
				// to be processed
				boolean proceed = true;

				// If the pre hook throws, proceed keeps its default of true, so the request still
				// continues down the chain.
				try
				{ proceed = proceedAfterConditionMatches(request, response); }
				catch(Throwable t)
				{
					// Throwable is caught, so even Errors from the hook do not abort the request.
					LOGGER.warn("Before filter invocation hook threw exception.", t);
				}

				// When the hook returns false the chain is skipped and the response is left as the
				// hook wrote it.
				if(proceed)
					filterChain.doFilter(request, response);
			}
			finally
			{
				// Post-filter call
				try
				{ afterMatchedFilterInvoked(request, response); }
				catch(Throwable t)
				{
					// Catching here keeps a failing post hook from replacing an exception already
					// thrown by the chain.
					LOGGER.warn("After filter invocation hook threw exception.", t);
				}
			}
		}
		else
			filterChain.doFilter(request, response);
	}

	// SHOULD OVERRIDE -------------------------------------------------------------------------
	protected boolean proceedAfterConditionMatches(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException
	{ return true; }

	/**
	 * The default does nothing; it is called for every matched request, including vetoed ones.
	 */
	protected void afterMatchedFilterInvoked(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException
	{}

	// PRIVATE =========================================================================================================

	// MEMBERS =================================================================================

	// CONSTANTS -------------------------------------------------------------------------------
	private static final Logger LOGGER = LoggerFactory.getLogger(RequestConditionMatchingFilter.class);

	private RequestCondition<?> m_requestCondition;
}
