package com.belbeno.spring.mvc.locale;

import com.belbeno.contracts.Contracts;
import com.belbeno.spring.mvc.locale.resolver.IRequestLocaleResolver;

import java.util.Locale;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;

import org.springframework.context.i18n.LocaleContext;
import org.springframework.context.i18n.TimeZoneAwareLocaleContext;
import org.springframework.web.servlet.i18n.SessionLocaleResolver;
import org.springframework.web.util.WebUtils;

/**
 * This resolver can be used to specify locale via the request or session (with
 * the request taking precedence) and will resolve to the default locale
 * if none of the other mechanisms of resolution succeed.
 */
public class SessionAndHeaderLocaleResolver extends SessionLocaleResolver
{
	// PUBLIC ==========================================================================================================

	// CONSTRUCTORS ----------------------------------------------------------------------------
	public SessionAndHeaderLocaleResolver(Locale defaultLocale, IRequestLocaleResolver requestLocaleResolver)
	{
		setDefaultLocale(Contracts.nonNullValue(defaultLocale, "default locale"));
		m_requestLocaleResolver = Contracts.nonNullValue(requestLocaleResolver, "request locale resolver");
	}

	// OVERRIDDEN ------------------------------------------------------------------------------
	@Override
	public Locale resolveLocale(HttpServletRequest request)
	{
		// If we have a locale associated with the request that's what we will use,
		// otherwise perform the default resolution
		Locale requestLocale = m_requestLocaleResolver.resolveLocale(request);
		// The request resolver takes precedence. A null result falls through to the session
		// attribute and then to the default locale.
		return requestLocale == null ? super.resolveLocale(request) : requestLocale;
	}

	public LocaleContext resolveLocaleContext(final HttpServletRequest request)
	{
		// Resolved once, here, so the context keeps the request locale found at this call.
		final Locale requestLocale = m_requestLocaleResolver.resolveLocale(request);

		return new TimeZoneAwareLocaleContext()
		{
			public Locale getLocale()
			{
				// Same precedence as resolveLocale: request, then session attribute, then default.
				// The session is read on each call.
				if(requestLocale != null)
					return requestLocale;

				Locale locale = (Locale)WebUtils.getSessionAttribute(request, LOCALE_SESSION_ATTRIBUTE_NAME);
				if(locale == null)
					locale = determineDefaultLocale(request);

				return locale;
			}

			// The time zone never comes from the request resolver, only from the session attribute
			// or the default.
			public TimeZone getTimeZone()
			{
				TimeZone timeZone = (TimeZone)WebUtils.getSessionAttribute(request, TIME_ZONE_SESSION_ATTRIBUTE_NAME);
				if(timeZone == null)
					timeZone = determineDefaultTimeZone(request);

				return timeZone;
			}
		};
	}

	// PRIVATE =========================================================================================================

	// MEMBERS =================================================================================

	// VARIABLES -----------------------------------------------------------------------
	private IRequestLocaleResolver m_requestLocaleResolver;
}
