/*
 * Reads the CSRF token from the three places a double-submit check compares: a named cookie, a
 * request header, and, for multipart requests, a form parameter that shares the header's name.
 * Each getter returns null when its token is absent.
 */
package com.belbeno.spring.security.session;

import com.belbeno.contracts.Contracts;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.springframework.web.multipart.MultipartHttpServletRequest;

public class DoubleSubmitCookieCSRFTokenProvider
{
	public DoubleSubmitCookieCSRFTokenProvider( String cookieName, String headerName )
	{
		m_cookieName = Contracts.nonNullValue( cookieName, "CSRF cookie token name" );
		// Both names must be non-null, because they are later compared against cookie names and
		// used as header and parameter keys.
		m_headerName = Contracts.nonNullValue( headerName, "CSRF parameter token name" );
	}

	public String getCookieTokenName()
	{
		return m_cookieName;
	}

	public String getHeaderTokenName()
	{
		return m_headerName;
	}

	public String getSessionToken( HttpServletRequest request )
	{
		Cookie[] cookies = request.getCookies();
		if (cookies != null)
		{
			for (Cookie cookie : cookies)
			{
				// The first cookie with this exact, case-sensitive name wins, and any later cookie
				// with the same name is ignored.
				if (cookie.getName().equals( m_cookieName ))
				{
					return cookie.getValue();
				}
			}
		}
		// Returns null both when the request carries no cookies at all and when none of them has
		// the configured name.
		return null;
	}

	public String getHeaderToken( HttpServletRequest request )
	{
		// Per the Servlet API, this returns null when the header is missing.
		return request.getHeader( m_headerName );
	}

	public String getParameterToken( MultipartHttpServletRequest request )
	{
		// multi-part requests carry the token as a form parameter named like the header
		return request.getParameter( m_headerName );
	}

	private String m_cookieName;
	private String m_headerName;
}
