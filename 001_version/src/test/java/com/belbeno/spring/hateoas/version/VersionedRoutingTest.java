/*
 * Runs a mock MVC application wired by VersionTestConfiguration. It checks that requests reach the
 * handler whose @Versions range holds the version in the URL, that an overriding handler keeps to
 * its own path, and that links from proxied calls carry the request's version. The last test reads
 * versions from request paths directly, without the MVC setup.
 */
package com.belbeno.spring.hateoas.version;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.belbeno.spring.hateoas.version.link.url.URLVersionLinkBuilderFactory;
import com.belbeno.spring.hateoas.version.link.url.URLVersionRequestProcessor;
import com.belbeno.spring.hateoas.version.test.TestVersion;
import com.belbeno.spring.hateoas.version.test.VersionTestConfiguration;
import com.belbeno.spring.hateoas.version.test.Versions;
import com.belbeno.spring.mvc.mapping.OverrideTypeRequestMapping;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.http.server.ServletServerHttpRequest;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.context.WebApplicationContext;

@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextConfiguration(classes = VersionedRoutingTest.Application.class)
public class VersionedRoutingTest {

    @Configuration
    @Import({ThingController.class, ShelfController.class})
    static class Application extends VersionTestConfiguration {
    }

    @RestController
    @RequestMapping("/api/{version}/things")
    static class ThingController {
        /**
         * from defaults to 1, so this handler answers version 1 only.
         */
        @Versions(until = "1")
        @GetMapping("/{id}")
        public String first() {
            return "first";
        }

        /**
         * Shares the /{id} path with first; the versions decide which of the two handles a
         * request.
         */
        @Versions(from = "2", until = "2")
        @GetMapping("/{id}")
        public String second() {
            return "second";
        }

        /**
         * Per the tests, this answers at /api/{version}/everything alone, not under the type's
         * /things path.
         */
        @OverrideTypeRequestMapping
        @GetMapping("/api/{version}/everything")
        public String everything() {
            return "everything";
        }
    }

    @RestController
    @RequestMapping("/api/{version}/shelves/{shelf}/books")
    static class ShelfController {
        @Autowired
        private URLVersionLinkBuilderFactory<TestVersion> m_links;

        @GetMapping("/{id}")
        public Object book(@PathVariable("id") String id) {
            // The proxy gets "s1" as its controller parameter; the test expects the link to use it
            // for {shelf} and to take the version from the current request.
            return m_links.linkThat(m_links.invokes(ShelfController.class, "s1").book(id)).withSelfRel().getHref();
        }
    }

    @Autowired
    private WebApplicationContext m_context;

    private MockMvc m_mvc;

    @Before
    public void setUp() {
        // Built for each test from the shared context, so every request sees the same beans.
        m_mvc = MockMvcBuilders.webAppContextSetup(m_context).build();
    }

    @Test
    public void eachVersionReachesTheHandlerOfItsRange() throws Exception {
        m_mvc.perform(get("/api/1/things/7")).andExpect(content().string("first"));
        m_mvc.perform(get("/api/2/things/7")).andExpect(content().string("second"));
        // No range reaches 3: the first handler ends at 1 and the second at 2.
        m_mvc.perform(get("/api/3/things/7")).andExpect(status().isNotFound());
        // 9 is not a TestVersion at all, and that also ends in not found.
        m_mvc.perform(get("/api/9/things/7")).andExpect(status().isNotFound());
    }

    @Test
    public void overridingHandlerAnswersOnItsOwnPathOnly() throws Exception {
        m_mvc.perform(get("/api/2/everything")).andExpect(content().string("everything"));
        // The type mapping is not prepended to the overriding handler's path.
        m_mvc.perform(get("/api/2/things/api/2/everything")).andExpect(status().isNotFound());
    }

    @Test
    public void invokedLinkPutsTheVersionBeforeTheControllerParameters() throws Exception {
        // The request's shelf x is replaced by the proxy's s1, while version 2 and id 5 carry
        // over.
        m_mvc.perform(get("/api/2/shelves/x/books/5")).andExpect(content().string("http://localhost/api/2/shelves/s1/books/5"));
    }

    @Test
    public void requestWithoutAValidVersionHasNone() throws Exception {
        URLVersionRequestProcessor<TestVersion> processor = new URLVersionRequestProcessor<>(TestVersion::of);
        // The version is found after /api/ even with a leading /x segment.
        assertSame(TestVersion.V2, processor.getVersion(new ServletServerHttpRequest(new MockHttpServletRequest("GET", "/x/api/2/things"))));
        assertNull(processor.getVersion(new ServletServerHttpRequest(new MockHttpServletRequest("GET", "/things/2"))));
        // An unknown version gives null rather than an exception.
        assertNull(processor.getVersion(new ServletServerHttpRequest(new MockHttpServletRequest("GET", "/api/7/things"))));
    }
}
