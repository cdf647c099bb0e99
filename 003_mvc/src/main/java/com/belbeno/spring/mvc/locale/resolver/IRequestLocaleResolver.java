package com.belbeno.spring.mvc.locale.resolver;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * Strategy for picking a request locale; a null result means this resolver declines.
 */
public interface IRequestLocaleResolver {

    /**
     * Resolve the current locale via the given request.
     *
     * @param request the request to resolve the locale for
     * @return the current locale, or {@code null} if none could be resolved
     */
    Locale resolveLocale(HttpServletRequest request);
}
