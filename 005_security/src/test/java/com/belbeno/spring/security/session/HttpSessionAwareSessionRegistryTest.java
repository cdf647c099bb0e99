/*
 * Checks that the session registry follows container session events. HttpSessionEventsPublisher
 * relays the events through the root web application context, where the registry listens and adds,
 * renames or drops sessions. A principal registered for a session the container never announced is
 * ignored. A second test checks that session information sorts by last access time, newest first.
 */
package com.belbeno.spring.security.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletContext;
import org.springframework.security.core.session.SessionInformation;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.StaticWebApplicationContext;

public class HttpSessionAwareSessionRegistryTest {
    @Test
    public void containerSessionEventsKeepTheRegistryInStep() {
        MockServletContext servletContext = new MockServletContext();
        StaticWebApplicationContext context = new StaticWebApplicationContext();
        HttpSessionAwareSessionRegistry<HttpSession> registry = new HttpSessionAwareSessionRegistry<>();
        context.addApplicationListener(registry);
        context.refresh();
        // The context is stored under the root attribute of the servlet context that both mock
        // sessions belong to.
        servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, context);
        HttpSessionEventsPublisher publisher = new HttpSessionEventsPublisher();

        MockHttpSession first = new MockHttpSession(servletContext, "first");
        MockHttpSession second = new MockHttpSession(servletContext, "second");
        // Registering before any creation event has no effect: no principal appears.
        registry.registerNewSession("first", "ann");
        assertTrue(registry.getAllPrincipals().isEmpty());

        publisher.sessionCreated(new HttpSessionEvent(first));
        publisher.sessionCreated(new HttpSessionEvent(second));
        // After both creation events, one principal on two sessions yields a single principal with
        // two sessions.
        registry.registerNewSession("first", "ann");
        registry.registerNewSession("second", "ann");
        assertEquals(Collections.singletonList("ann"), registry.getAllPrincipals());
        assertEquals(2, registry.getAllSessions("ann", false).size());
        assertEquals("ann", registry.getSessionInformation("first").getPrincipal());
        assertEquals(2, registry.getAuthenticatedSessions().get("ann").size());

        MockHttpSession moved = new MockHttpSession(servletContext, "moved");
        // The event carries the new session and the old ID: "first" disappears, "moved" maps to
        // the new session, and only "second" stays listed under the principal.
        publisher.sessionIdChanged(new HttpSessionEvent(moved), "first");
        assertNull(registry.getSession("first"));
        assertSame(moved, registry.getSession("moved"));
        assertEquals(Collections.singletonList("second"), sessionIDs(registry.getAllSessions("ann", false)));

        // Destroying the principal's last listed session leaves no principals at all.
        publisher.sessionDestroyed(new HttpSessionEvent(second));
        assertNull(registry.getSession("second"));
        assertTrue(registry.getAllPrincipals().isEmpty());
    }

    @Test
    public void mostRecentlyUsedSessionsComeFirst() {
        // Last access 1000 and 2000: sorting puts 2000 first, so the natural order is descending
        // by last access time.
        AuthenticatedSessionInfo<HttpSession> older = new AuthenticatedSessionInfo<>("ann", session(1000));
        AuthenticatedSessionInfo<HttpSession> newer = new AuthenticatedSessionInfo<>("ann", session(2000));
        // Arrays.asList gives a fixed-size list that can still be sorted in place, which is all
        // Collections.sort needs.
        List<AuthenticatedSessionInfo<HttpSession>> sessions = Arrays.asList(older, newer);
        Collections.sort(sessions);
        assertEquals(Arrays.asList(newer, older), sessions);
    }

    private static HttpSession session(long lastAccessed) {
        return new MockHttpSession() {
            @Override
            public long getLastAccessedTime() {
                return lastAccessed;
            }
        };
    }

    private static List<String> sessionIDs(List<SessionInformation> sessions) {
        // Maps each entry to its session ID and keeps the order, so the result can be compared
        // with a plain list of IDs.
        return Arrays.asList(sessions.stream().map(SessionInformation::getSessionId).toArray(String[]::new));
    }
}
