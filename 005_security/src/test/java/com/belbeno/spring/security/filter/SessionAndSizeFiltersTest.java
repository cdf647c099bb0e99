/*
 * Checks that size and security failures are handed to a HandlerExceptionResolver instead of being
 * thrown, and that the stateless session filter drops the principal unless the request uses a
 * session that already existed. The recording resolver stores each exception in call order, so the
 * test can compare exact instances. Session situations are built from mock requests, a mock
 * session and a chain that creates a session downstream.
 */
package com.belbeno.spring.security.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.belbeno.spring.security.handler.ExceptionResolvingAccessDeniedHandler;
import com.belbeno.spring.security.handler.ExceptionResolvingAuthenticationFailureHandler;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.servlet.http.Part;

import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.web.util.matcher.AnyRequestMatcher;
import org.springframework.web.multipart.support.StandardServletMultipartResolver;
import org.springframework.web.servlet.HandlerExceptionResolver;

public class SessionAndSizeFiltersTest {
    private final List<Exception> m_resolved = new ArrayList<>();
    /**
     * Returns null after recording; the test looks only at the list.
     */
    private final HandlerExceptionResolver m_resolver = (request, response, handler, exception) -> {
        m_resolved.add(exception);
        return null;
    };

    @Test
    public void sizeFailuresAndSecurityFailuresGoToTheResolver() throws Exception {
        IllegalArgumentException tooLarge = new IllegalArgumentException("too large");
        MockHttpServletRequest upload = new MockHttpServletRequest("POST", "/upload") {
            @Override
            public Collection<Part> getParts() {
                // The failure arrives wrapped twice, and the test expects the resolver to receive
                // the innermost IllegalArgumentException instance itself.
                throw new IllegalStateException(new RuntimeException(tooLarge));
            }
        };
        upload.setContentType("multipart/form-data; boundary=x");
        MockFilterChain chain = new MockFilterChain();
        new PostSizeExceptionHandlerFilter(new StandardServletMultipartResolver(), m_resolver).doFilter(upload, new MockHttpServletResponse(), chain);
        // A null request on the chain shows the filter stopped the upload instead of passing it
        // on.
        assertNull(chain.getRequest());

        AccessDeniedException denied = new AccessDeniedException("denied");
        BadCredentialsException badCredentials = new BadCredentialsException("bad");
        new ExceptionResolvingAccessDeniedHandler(m_resolver).handle(upload, new MockHttpServletResponse(), denied);
        new ExceptionResolvingAuthenticationFailureHandler(m_resolver).onAuthenticationFailure(upload, new MockHttpServletResponse(), badCredentials);

        // Entries follow call order: the size failure, then the access denial, then the failed
        // authentication.
        assertEquals(3, m_resolved.size());
        assertSame(tooLarge, m_resolved.get(0));
        assertSame(denied, m_resolved.get(1));
        assertSame(badCredentials, m_resolved.get(2));
    }

    @Test
    public void statelessRequestsLeaveNoNewSessionLoggedIn() throws Exception {
        // AnyRequestMatcher applies the filter to every request.
        StatelessSessionFilter filter = new StatelessSessionFilter(AnyRequestMatcher.INSTANCE);
        Principal ann = () -> "ann";

        // Three cases: no session at all, a session created while the request is downstream, and
        // an earlier session; only the last keeps its principal.
        MockHttpServletRequest none = loggedIn(ann);
        filter.doFilter(none, new MockHttpServletResponse(), new MockFilterChain());
        MockHttpServletRequest created = loggedIn(ann);
        // Creating the session inside the chain puts it after the filter's own start, and a new
        // MockHttpSession is marked new.
        filter.doFilter(created, new MockHttpServletResponse(), new MockFilterChain() {
            @Override
            public void doFilter(javax.servlet.ServletRequest request, javax.servlet.ServletResponse response) {
                ((MockHttpServletRequest) request).getSession(true);
            }
        });
        MockHttpServletRequest existing = loggedIn(ann);
        MockHttpSession session = new MockHttpSession();
        // Marked not new, so it looks created by an earlier request, the one case where the
        // principal stays.
        session.setNew(false);
        existing.setSession(session);
        filter.doFilter(existing, new MockHttpServletResponse(), new MockFilterChain());

        assertNull(none.getUserPrincipal());
        assertNull(created.getUserPrincipal());
        assertNotNull(existing.getUserPrincipal());
    }

    private static MockHttpServletRequest loggedIn(Principal principal) {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/api/things");
        request.setUserPrincipal(principal);
        return request;
    }
}
