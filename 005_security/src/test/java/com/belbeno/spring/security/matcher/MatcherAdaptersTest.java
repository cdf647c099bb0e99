/*
 * Checks the adapters between Spring Security request matchers and Spring MVC request conditions,
 * and the and, or and not combinators. The three fixed requests differ in either path or method,
 * so each assertion tests one part of a match.
 */
package com.belbeno.spring.security.matcher;

import static com.belbeno.spring.security.matcher.RequestMatcherFactory.and;
import static com.belbeno.spring.security.matcher.RequestMatcherFactory.not;
import static com.belbeno.spring.security.matcher.RequestMatcherFactory.or;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.security.web.util.matcher.RequestMatcher;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.mvc.condition.PatternsRequestCondition;
import org.springframework.web.servlet.mvc.condition.RequestMethodsRequestCondition;

public class MatcherAdaptersTest {
    private final MockHttpServletRequest m_getAPI = new MockHttpServletRequest("GET", "/api/things");
    private final MockHttpServletRequest m_postAPI = new MockHttpServletRequest("POST", "/api/things");
    private final MockHttpServletRequest m_getPage = new MockHttpServletRequest("GET", "/pages/things");

    @Test
    public void matchersAndConditionsCombineAsNamed() {
        RequestMatcher api = RequestConditionRequestMatcherAdapter.matcher(new PatternsRequestCondition("/api/**"));
        // Given several conditions, a request must match all of them: the API POST fails on method
        // and the pages GET fails on path.
        RequestMatcher apiGet = RequestConditionRequestMatcherAdapter.matcher(new PatternsRequestCondition("/api/**"),
                new RequestMethodsRequestCondition(RequestMethod.GET));
        RequestMatcher get = request -> "GET".equals(request.getMethod());

        assertTrue(apiGet.matches(m_getAPI));
        assertFalse(apiGet.matches(m_postAPI));
        assertFalse(apiGet.matches(m_getPage));
        assertTrue(and(api, get).matches(m_getAPI));
        assertFalse(and(api, get).matches(m_getPage));
        // The pages GET matches or through get alone; with not(get), neither side matches.
        assertTrue(or(api, get).matches(m_getPage));
        assertFalse(or(api, not(get)).matches(m_getPage));

        RequestMatcherRequestConditionAdapter apiCondition = RequestMatcherRequestConditionAdapter.condition(api);
        RequestMatcherRequestConditionAdapter getCondition = RequestMatcherRequestConditionAdapter.condition(get);
        // As with any Spring request condition, a match returns a non-null condition and no match
        // returns null.
        assertNotNull(apiCondition.getMatchingCondition(m_postAPI));
        assertNull(apiCondition.getMatchingCondition(m_getPage));
        // A combined condition requires both parts: the API GET satisfies both, while the API POST
        // fails get.
        assertNotNull(apiCondition.combine(getCondition).getMatchingCondition(m_getAPI));
        assertNull(apiCondition.combine(getCondition).getMatchingCondition(m_postAPI));
    }
}
