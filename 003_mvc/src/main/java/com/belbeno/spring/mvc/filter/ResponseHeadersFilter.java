/*
 * A once-per-request servlet filter that adds a fixed set of response headers to every request,
 * then passes the request on down the chain.
 */
package com.belbeno.spring.mvc.filter;

import com.belbeno.contracts.Contracts;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.filter.OncePerRequestFilter;

public class ResponseHeadersFilter extends OncePerRequestFilter
{
	// PUBLIC ==========================================================================================================

	// CONSTRUCTORS ----------------------------------------------------------------------------
	public ResponseHeadersFilter(Map<String, String> headers)
	{
		// The entries are copied into this filter's own map, so later changes to the caller's map
		// have no effect. The copy is a HashMap, so the order in which headers are added is not
		// defined.
		m_headers.putAll(Contracts.nonNullValue(headers, "headers"));
	}

	// OVERRIDDEN ------------------------------------------------------------------------------
	protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
		throws ServletException, IOException
	{
		// Headers are added before the chain runs, while the response is not yet committed.
		// addHeader appends a value rather than replacing one, so a name set elsewhere can end up
		// with two values.
		for(Map.Entry<String, String> headerParameter : m_headers.entrySet())
			response.addHeader(headerParameter.getKey(), headerParameter.getValue());

		// With no chain the headers are still added and nothing else runs.
		if(filterChain != null)
			filterChain.doFilter(request, response);
	}

	// PRIVATE =========================================================================================================

	// MEMBERS =================================================================================

	// VARIABLES -------------------------------------------------------------------------------
	private Map<String, String> m_headers = new HashMap<>();
}
