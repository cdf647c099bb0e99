/*
 * Applies the Accept-Language locale lookup only to requests that satisfy a given Spring request
 * condition. Every other request yields null, which the resolver interface defines as "no locale
 * resolved".
 */
package com.belbeno.spring.mvc.locale.resolver;

import com.belbeno.contracts.Contracts;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.servlet.mvc.condition.RequestCondition;

public class RequestConditionAcceptHeaderRequestLocaleResolver extends AcceptHeaderRequestLocaleResolver {

    private RequestCondition<?> m_requestCondition;

    public RequestConditionAcceptHeaderRequestLocaleResolver(RequestCondition<?> requestCondition) {
        m_requestCondition = Contracts.nonNullValue(requestCondition, "request condition");
    }

    @Override
    public Locale resolveLocale(HttpServletRequest request) {
        if (m_requestCondition.getMatchingCondition(request) != null)
            return super.resolveLocale(request);
        return null;
    }

}
