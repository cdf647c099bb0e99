/*
 * Resolves the locale from the request's Accept-Language header, falling back to the server's
 * default locale when the header is absent.
 */
package com.belbeno.spring.mvc.locale.resolver;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public class AcceptHeaderRequestLocaleResolver implements IRequestLocaleResolver {

    @Override
    public Locale resolveLocale(HttpServletRequest request) {
        return request.getLocale();
    }
}
