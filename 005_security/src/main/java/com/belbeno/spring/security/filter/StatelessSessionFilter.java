package com.belbeno.spring.security.filter;

import com.belbeno.contracts.Contracts;
import com.belbeno.spring.mvc.filter.RequestConditionMatchingFilter;
import com.belbeno.spring.security.matcher.RequestMatcherRequestConditionAdapter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.security.web.util.matcher.RequestMatcher;

/**
 * A filter that enforces stateless sessions. After invocation of the underlying filter chain, if there is no
 * session or the session was newly created during the filter chain's invocation, this filter will invoke
 * HttpServletRequest.logout() to get rid of any authentication state and tell any listeners that they can discard
 * their session state. Stateless authentication layers should never store information into a session, and should
 * discard the session if an underlying security filter creates one.
 */
public class StatelessSessionFilter extends RequestConditionMatchingFilter {
	/**
	 * Constructor.
	 * 
	 * @param statelessRequestMatcher  The request matcher for which requests this filter operates on.  The request matcher
	 *                                 should match against requests for which session statelessness should be enforced.
	 */
	public StatelessSessionFilter(RequestMatcher statelessRequestMatcher)
	{
		super(RequestMatcherRequestConditionAdapter.condition(
				Contracts.nonNullValue(statelessRequestMatcher, "stateless request matcher")));
	}

	@Override
	protected void afterMatchedFilterInvoked(
			HttpServletRequest request,
			HttpServletResponse response)
			throws ServletException
	{
		// Passing false inspects the session without creating one.
		HttpSession session = request.getSession(false);
		
		// Having no session, or one created during this request, means the request must leave no
		// state behind. A session that already existed before this request is left alone.
		if (session == null || session.isNew()) {
			// logout clears the authenticated identity from the request, so nothing set during a
			// stateless request outlives it.
			request.logout();
		}
	}
}
