/*
 * Exercises several MVC helpers one at a time with Spring's servlet mocks. Covered are a filter
 * that runs hooks only for requests matching a RequestConditionFactory condition, and a filter
 * that adds fixed response headers. Also covered are path and method conditions, a JSON converter
 * limited to the paths of the current request, Jackson injection from a bean factory, and a
 * resource that serves the gzip file beside the plain one. The converter test binds a request to
 * the thread, which the @After reset clears again.
 */
package com.belbeno.spring.mvc.filter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.belbeno.spring.mvc.json.BeanFactoryInjectableValues;
import com.belbeno.spring.mvc.json.PathRestrictedMappingJackson2HttpMessageConverter;
import com.belbeno.spring.mvc.request.condition.RequestConditionFactory;
import com.belbeno.spring.mvc.resource.GZIPResource;
import com.fasterxml.jackson.annotation.JacksonInject;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.util.AntPathMatcher;
import org.springframework.util.StreamUtils;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.context.support.StaticWebApplicationContext;
import org.springframework.web.util.UrlPathHelper;

public class FiltersAndConditionsTest {
    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    /**
     * Shared by all tests; it is built from the helper that extracts request paths and the
     * Ant-style pattern matcher.
     */
    private final RequestConditionFactory m_conditions = new RequestConditionFactory(new UrlPathHelper(), new AntPathMatcher());

    @After
    public void unbindRequest() {
        // RequestContextHolder keeps the request in a thread-local, so without this reset the
        // converter test's request would stay bound for later tests on the same thread.
        RequestContextHolder.resetRequestAttributes();
    }

    @Test
    public void matchingFilterRunsItsHooksOnlyForMatchingRequests() throws Exception {
        List<String> hooks = new ArrayList<>();
        // The return value of proceedAfterConditionMatches decides whether the chain continues;
        // here any stop parameter makes it return false.
        RequestConditionMatchingFilter filter = new RequestConditionMatchingFilter(m_conditions.paths("/api/**")) {
            @Override
            protected boolean proceedAfterConditionMatches(HttpServletRequest request, HttpServletResponse response) {
                hooks.add("before " + request.getRequestURI());
                return request.getParameter("stop") == null;
            }

            // The hooks list shows this runs for every matching request, including one whose chain
            // was stopped.
            @Override
            protected void afterMatchedFilterInvoked(HttpServletRequest request, HttpServletResponse response) {
                hooks.add("after");
            }
        };
        MockFilterChain passed = filter(filter, new MockHttpServletRequest("GET", "/api/a"));
        MockHttpServletRequest stopped = new MockHttpServletRequest("GET", "/api/b");
        stopped.setParameter("stop", "yes");
        MockFilterChain stoppedChain = filter(filter, stopped);
        MockFilterChain other = filter(filter, new MockHttpServletRequest("GET", "/pages/c"));

        assertEquals(java.util.Arrays.asList("before /api/a", "after", "before /api/b", "after"), hooks);
        // MockFilterChain records the request only when it is invoked, so a null request means the
        // filter stopped the chain.
        assertNotNull(passed.getRequest());
        assertNull(stoppedChain.getRequest());
        assertNotNull(other.getRequest());

        MockHttpServletResponse response = new MockHttpServletResponse();
        // Each map entry is set as a response header; the empty MockFilterChain only lets the
        // filter complete.
        new ResponseHeadersFilter(Collections.singletonMap("X-Frame-Options", "DENY"))
                .doFilter(new MockHttpServletRequest(), response, new MockFilterChain());
        assertEquals("DENY", response.getHeader("X-Frame-Options"));
    }

    @Test
    public void conditionsMatchTheirPathsAndMethods() throws Exception {
        // The expected results show that /users also matches /users.json and /users/, but not
        // another path.
        assertNotNull(m_conditions.paths("/users").getMatchingCondition(new MockHttpServletRequest("GET", "/users.json")));
        assertNotNull(m_conditions.paths("/users").getMatchingCondition(new MockHttpServletRequest("GET", "/users/")));
        assertNull(m_conditions.paths("/users").getMatchingCondition(new MockHttpServletRequest("GET", "/groups")));
        assertNotNull(m_conditions.methods(RequestMethod.GET).getMatchingCondition(new MockHttpServletRequest("GET", "/users")));
        assertNull(m_conditions.methods(RequestMethod.GET).getMatchingCondition(new MockHttpServletRequest("POST", "/users")));

        // The converter consults the request bound to RequestContextHolder rather than its
        // arguments, so the same calls answer differently once the bound request changes.
        PathRestrictedMappingJackson2HttpMessageConverter converter =
                new PathRestrictedMappingJackson2HttpMessageConverter(m_conditions.paths("/api/**"), new ObjectMapper());
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(new MockHttpServletRequest("GET", "/api/users")));
        assertTrue(converter.canRead(Object.class, MediaType.APPLICATION_JSON));
        assertTrue(converter.canWrite(java.util.Map.class, MediaType.APPLICATION_JSON));
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(new MockHttpServletRequest("GET", "/pages/users")));
        assertFalse(converter.canRead(Object.class, MediaType.APPLICATION_JSON));
        assertFalse(converter.canWrite(java.util.Map.class, MediaType.APPLICATION_JSON));
    }

    public static class Clock {
    }

    public static class Event {
        @JacksonInject
        public Clock m_clock;

        @JacksonInject("calendar")
        public Object m_calendar;

        public String name;
    }

    @Test
    public void beansAreInjectedByClassClassNameAndBeanName() throws Exception {
        StaticWebApplicationContext beans = new StaticWebApplicationContext();
        // registerSingleton is given a class and creates the instance itself, so assertSame
        // compares against the instance getBean returns.
        beans.registerSingleton("clock", Clock.class);
        beans.registerSingleton("calendar", StringBuilder.class);
        BeanFactoryInjectableValues<StaticWebApplicationContext> values = new BeanFactoryInjectableValues<>(beans);

        // Only name appears in the JSON; both bean fields are filled by injection alone.
        Event event = new ObjectMapper().setInjectableValues(values).readValue("{\"name\":\"x\"}", Event.class);
        assertSame(beans.getBean("clock"), event.m_clock);
        assertSame(beans.getBean("calendar"), event.m_calendar);
        // Called directly with a Class as the id and no other context, the lookup still finds the
        // bean of that type.
        assertSame(beans.getBean("clock"), values.findInjectableValue(Clock.class, null, null, null));
    }

    @Test
    public void gzipResourceReadsTheCompressedFileBeside() throws Exception {
        // app.js and app.js.gz hold different text, so the assertions reveal which file the
        // resource reads.
        File script = m_folder.newFile("app.js");
        Files.write(script.toPath(), "plain".getBytes(StandardCharsets.UTF_8));
        // Closing the GZIPOutputStream writes the gzip trailer, so the file is complete before it
        // is read back.
        try (OutputStream gzip = new GZIPOutputStream(new FileOutputStream(new File(m_folder.getRoot(), "app.js.gz")))) {
            gzip.write("unzipped".getBytes(StandardCharsets.UTF_8));
        }
        GZIPResource resource = new GZIPResource(new FileSystemResource(script));
        byte[] compressed = Files.readAllBytes(new File(m_folder.getRoot(), "app.js.gz").toPath());
        // The resource streams the compressed bytes unchanged, reports their length rather than
        // that of app.js, and names gzip as its content encoding.
        assertArrayEquals(compressed, StreamUtils.copyToByteArray(resource.getInputStream()));
        assertEquals(compressed.length, resource.contentLength());
        assertEquals("gzip", resource.getContentEncoding());
    }

    /**
     * Runs one request through the filter with a fresh response and chain, and returns the chain
     * so the caller can see whether it was invoked.
     */
    private static MockFilterChain filter(RequestConditionMatchingFilter filter, MockHttpServletRequest request) throws Exception {
        MockFilterChain chain = new MockFilterChain();
        filter.doFilter(request, new MockHttpServletResponse(), chain);
        return chain;
    }
}
