/*
 * Builds Spring MVC request conditions for URL patterns and HTTP methods. All pattern conditions
 * share one injected URL path helper and one path matcher, so every condition resolves the request
 * path and matches patterns the same way.
 */
package com.belbeno.spring.mvc.request.condition;

import com.belbeno.contracts.Contracts;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.PathMatcher;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.mvc.condition.PatternsRequestCondition;
import org.springframework.web.servlet.mvc.condition.RequestMethodsRequestCondition;
import org.springframework.web.util.UrlPathHelper;

public class RequestConditionFactory {

    private UrlPathHelper m_urlPathHelper;
    private PathMatcher m_pathMatcher;

    @Autowired
    public RequestConditionFactory(
            UrlPathHelper urlPathHelper,
            PathMatcher pathMatcher) {
        m_urlPathHelper = Contracts.nonNullValue(urlPathHelper, "URL path helper");
        m_pathMatcher = Contracts.nonNullValue(pathMatcher, "path matcher");
    }

    public PatternsRequestCondition paths(String... patterns) {
        // The two flags turn on suffix-pattern matching and trailing-slash matching, so a pattern
        // /users also matches /users.json and /users/.
        return new PatternsRequestCondition(patterns, m_urlPathHelper, m_pathMatcher, true, true);
    }

    public RequestMethodsRequestCondition methods(RequestMethod... methods) {
        // An empty method list gives a condition that matches any HTTP method.
        return new RequestMethodsRequestCondition(methods);
    }
}
