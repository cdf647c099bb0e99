/*
 * Tests authentication entry points that pass failures to a HandlerExceptionResolver instead of
 * writing the response themselves, plus a REST login success handler. The stub resolver records
 * the request bound in RequestContextHolder at call time and the exception it receives. This lets
 * the test prove that each entry point binds the failing request while the resolver runs and
 * restores the previously bound attributes afterwards. The digest entry point's WWW-Authenticate
 * challenge is also checked for its format, nonce signature and stale flag.
 */
package com.belbeno.spring.rest.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.belbeno.spring.rest.security.RESTAuthenticationSuccessHandler;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.TestingAuthenticationToken;
import org.springframework.security.web.authentication.www.NonceExpiredException;
import org.springframework.util.DigestUtils;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.HandlerExceptionResolver;

public class EntryPointsTest {
    /**
     * Filled in pairs by the stub resolver: the bound request, then the exception, once per call.
     */
    private final List<Object> m_resolved = new ArrayList<>();
    private final HandlerExceptionResolver m_resolver = (request, response, handler, exception) -> {
        // Reads the request from RequestContextHolder rather than from the request argument; this
        // is what checks that the entry point bound the request.
        m_resolved.add(((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest());
        m_resolved.add(exception);
        response.setStatus(401);
        return null;
    };

    @Test
    public void entryPointsAnswerThroughTheResolverWithTheRequestBound() throws Exception {
        // Attributes bound before the calls; they must still be bound after all the entry points
        // return.
        RequestAttributes previous = new ServletRequestAttributes(new MockHttpServletRequest());
        RequestContextHolder.setRequestAttributes(previous);
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/api/2/notes");
        BadCredentialsException failure = new BadCredentialsException("bad");

        new ExceptionResolvingAuthenticationEntryPoint(m_resolver).commence(request, new MockHttpServletResponse(), failure);
        ExceptionResolvingDigestAuthenticationEntryPoint digest = new ExceptionResolvingDigestAuthenticationEntryPoint(m_resolver);
        MockHttpServletResponse challenged = new MockHttpServletResponse();
        // The request has no Authorization header yet, so the digest entry point also writes a
        // challenge header.
        digest.commence(request, challenged, failure);
        // With a Digest Authorization header present, the next call writes no challenge, as the
        // assertion further down shows.
        request.addHeader("Authorization", "Digest username=\"ann\"");
        MockHttpServletResponse unchallenged = new MockHttpServletResponse();
        digest.commence(request, unchallenged, failure);

        assertSame(previous, RequestContextHolder.getRequestAttributes());
        RequestContextHolder.resetRequestAttributes();
        // Three commence calls, each adding two entries.
        assertEquals(6, m_resolved.size());
        for (int i = 0; i < 6; i += 2) {
            assertSame(request, m_resolved.get(i));
            assertSame(failure, m_resolved.get(i + 1));
        }
        // The challenge carries a fixed realm and qop; the group captures the Base64 nonce.
        Matcher challenge = Pattern.compile("Digest realm=\"example-realm\", qop=\"auth\", nonce=\"(.*)\"")
                .matcher(challenged.getHeader("WWW-Authenticate"));
        assertTrue(challenge.matches());
        // The decoded nonce splits on ':' into two parts; the second must be the MD5 hex of the
        // first part, a colon and the entry point's key.
        String[] nonce = new String(Base64.getDecoder().decode(challenge.group(1)), StandardCharsets.UTF_8).split(":");
        assertEquals(DigestUtils.md5DigestAsHex((nonce[0] + ":" + digest.getKey()).getBytes()), nonce[1]);
        assertNull(unchallenged.getHeader("WWW-Authenticate"));

        MockHttpServletResponse stale = new MockHttpServletResponse();
        // Even though the request still has an Authorization header, an expired nonce brings back
        // the challenge and marks it stale="true" at the end.
        digest.commence(request, stale, new NonceExpiredException("expired"));
        assertTrue(stale.getHeader("WWW-Authenticate").endsWith(", stale=\"true\""));
    }

    @Test
    public void successIsOKWithoutARedirect() throws Exception {
        RESTAuthenticationSuccessHandler handler = new RESTAuthenticationSuccessHandler();
        MockHttpServletResponse response = new MockHttpServletResponse();
        // The status is preset to 401, so reading 200 proves the handler sets it rather than
        // keeping a default.
        response.setStatus(401);
        handler.onAuthenticationSuccess(new MockHttpServletRequest(), response, new TestingAuthenticationToken("ann", "secret"));
        assertEquals(200, response.getStatus());
    }
}
