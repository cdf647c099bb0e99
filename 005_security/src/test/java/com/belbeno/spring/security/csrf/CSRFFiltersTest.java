/*
 * Checks both double-submit CSRF filters: a request passes only when the token sent in a header or
 * multipart field equals the token in the CSRF cookie. Each case runs a filter over a fresh mock
 * chain, and a non-null getRequest on that chain means the filter called it. Rejections go to a
 * handler that records each exception in order. assertDenied then checks that the three rejected
 * cases produced a missing-cookie, a missing-token and an invalid-token exception, in that order.
 */
package com.belbeno.spring.security.csrf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belbeno.spring.security.filter.DoubleSubmitCookieCSRFilter;
import com.belbeno.spring.security.session.DoubleSubmitCookieCSRFTokenProvider;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.http.Cookie;

import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.web.access.AccessDeniedHandler;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;
import org.springframework.web.multipart.support.StandardServletMultipartResolver;

public class CSRFFiltersTest {
    private final List<AccessDeniedException> m_denied = new ArrayList<>();
    /**
     * Records instead of writing a response, so assertDenied can check order and types; JUnit 4
     * creates a new instance per test method, so each test starts with an empty list.
     */
    private final AccessDeniedHandler m_deniedHandler = (request, response, exception) -> m_denied.add(exception);
    /**
     * The cookie is named "CSRF" and the header or field "X-CSRF"; request uses the same names, so
     * changing either here breaks every case.
     */
    private final DoubleSubmitCookieCSRFTokenProvider m_tokens = new DoubleSubmitCookieCSRFTokenProvider("CSRF", "X-CSRF");
    private final StandardServletMultipartResolver m_multipart = new StandardServletMultipartResolver();

    @Test
    public void headerTokenMustMatchTheCookie() throws Exception {
        DoubleSubmitCookieCSRFilter filter = new DoubleSubmitCookieCSRFilter(new AntPathRequestMatcher("/api/**"), m_multipart, m_tokens, m_deniedHandler);

        // Only the matching pair passes; a missing cookie, a missing token and a differing token
        // are each denied, in the order assertDenied expects.
        assertNotNull(filter(filter, request("abc", "abc", false)).getRequest());
        assertNull(filter(filter, request(null, "abc", false)).getRequest());
        assertNull(filter(filter, request("abc", null, false)).getRequest());
        assertNull(filter(filter, request("abc", "abd", false)).getRequest());
        // A multipart request with neither cookie nor token still passes this header filter, and
        // the test expects no fourth denial from it.
        assertNotNull(filter(filter, request(null, null, true)).getRequest());
        assertDenied("header");
    }

    @Test
    public void multipartTokenMustMatchTheCookie() throws Exception {
        // The exception resolver returns null for every failure it is given.
        CSRFMultipartFilter filter = new CSRFMultipartFilter(m_multipart, m_tokens, m_deniedHandler, (request, response, handler, exception) -> null);

        assertNotNull(filter(filter, request("abc", "abc", true)).getRequest());
        assertNull(filter(filter, request(null, "abc", true)).getRequest());
        assertNull(filter(filter, request("abc", null, true)).getRequest());
        assertNull(filter(filter, request("abc", "abd", true)).getRequest());
        // The token type for a field-carried token is "parameter", where the header filter
        // reported "header".
        assertDenied("parameter");
        // A downstream IllegalStateException must reach the caller rather than being taken for a
        // successful pass.
        try {
            filter.doFilter(request("abc", "abc", true), new MockHttpServletResponse(), (request, response) -> {
                throw new IllegalStateException("downstream");
            });
            fail("an unresolved failure passed as a success");
        }
        catch (IllegalStateException expected) {
        }
    }

    private void assertDenied(String tokenType) {
        assertEquals(3, m_denied.size());
        CSRFTokenMissingException cookie = (CSRFTokenMissingException) m_denied.get(0);
        CSRFTokenMissingException token = (CSRFTokenMissingException) m_denied.get(1);
        // The cookie denial names the cookie ("cookie CSRF"); the token denial names "X-CSRF"
        // whichever way the token traveled.
        assertEquals("cookie CSRF", cookie.getTokenType() + " " + cookie.getParameterName());
        assertEquals(tokenType, token.getTokenType());
        assertEquals("X-CSRF", token.getParameterName());
        assertTrue(m_denied.get(2) instanceof CSRFTokenInvalidException);
    }

    /**
     * A multipart request carries its token as a field of its body, any other in the header.
     */
    private static MockHttpServletRequest request(String cookie, String token, boolean multipart) {
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/api/things");
        request.setServletPath("/api/things");
        if (cookie != null) {
            request.setCookies(new Cookie("CSRF", cookie));
        }
        if (multipart) {
            // This content type alone makes the multipart resolver treat the request as multipart;
            // the body stays empty.
            request.setContentType("multipart/form-data; boundary=x");
            if (token != null) {
                // The token is set as a request parameter, where a form field of a multipart body
                // is read from.
                request.setParameter("X-CSRF", token);
            }
        }
        else if (token != null) {
            request.addHeader("X-CSRF", token);
        }
        return request;
    }

    /**
     * Returns the chain so the caller can tell from getRequest whether the filter called it; a new
     * chain and response per call keep the cases apart.
     */
    private static MockFilterChain filter(Filter filter, MockHttpServletRequest request) throws Exception {
        MockFilterChain chain = new MockFilterChain();
        filter.doFilter(request, new MockHttpServletResponse(), chain);
        return chain;
    }
}
