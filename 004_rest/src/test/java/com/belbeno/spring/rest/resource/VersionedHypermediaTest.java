/*
 * Tests hypermedia for URL-versioned APIs. The resources assembler wraps entities through a
 * factory, can sort them, and attaches links. Links built inside a controller keep the request's
 * version. A version index lists every version, and OPTIONS discovery lists the resources
 * available in the version being asked for. VersionsController serves the index, and
 * LaterController adds a resource that exists only from version 2 on.
 */
package com.belbeno.spring.rest.resource;

import static java.util.Arrays.asList;
import static java.util.Comparator.comparing;
import static java.util.stream.Collectors.toList;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.options;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.belbeno.spring.hateoas.resource.Links;
import com.belbeno.spring.hateoas.version.link.url.URLVersionLinkBuilderFactory;
import com.belbeno.spring.hateoas.version.test.TestVersion;
import com.belbeno.spring.hateoas.version.test.Versions;
import com.belbeno.spring.rest.resource.assembler.RESTResourcesAssembler;
import com.belbeno.spring.rest.resource.factory.URLVersionedResourceFactory;
import com.belbeno.spring.rest.test.NoteController;
import com.belbeno.spring.rest.test.RESTTest;
import com.belbeno.spring.rest.test.RESTTestConfiguration;

import org.hamcrest.Matchers;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.Resource;
import org.springframework.hateoas.Resources;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@ContextConfiguration(classes = VersionedHypermediaTest.Application.class)
public class VersionedHypermediaTest extends RESTTest {
    @Configuration
    @Import({NoteController.class, NoteController.ExcludedController.class, VersionsController.class, LaterController.class})
    static class Application extends RESTTestConfiguration {
    }

    @RestController
    @RequestMapping("/api")
    static class VersionsController {
        /**
         * The discovery provider comes from the test context.
         */
        @Autowired
        private DiscoverableResourceProvider<TestVersion> m_discovery;

        @GetMapping
        public Links versions() {
            // Listing starts at V1; the test expects versions 1, 2 and 3, each with the version as
            // rel and /api/{n} as href.
            return m_discovery.listVersions(VersionsController.class, TestVersion.V1);
        }
    }

    /**
     * Available only from version 2: the OPTIONS listing for version 1 lacks its "options" link,
     * while versions 2 and 3 include it.
     */
    @Discoverable
    @Versions(from = "2")
    @RestController
    @RequestMapping("/api/{version}/later")
    static class LaterController {
        /**
         * The method-level marker makes this handler appear in discovery with rel "options" and
         * href /api/2/later.
         */
        @Discoverable
        @RequestMapping(method = RequestMethod.OPTIONS)
        public void options() {
        }
    }

    /**
     * Wraps a plain String tag; getName returns the wrapped value.
     */
    public static class TagResource extends URLVersionedResource<TestVersion, String> {
        public TagResource(String tag, URLVersionLinkBuilderFactory<TestVersion> linkBuilderFactory) {
            super(tag, linkBuilderFactory);
        }

        public String getName() {
            return getObject();
        }
    }

    @Autowired
    private URLVersionLinkBuilderFactory<TestVersion> m_links;

    @Test
    public void assemblerWrapsEntitiesThroughAFactorySortedAndWithLinks() {
        // Builds one TagResource per tag with the injected link builder factory.
        URLVersionedResourceFactory<TestVersion, TagResource, String> tags = new URLVersionedResourceFactory<TestVersion, TagResource, String>() {
            @Override
            public TagResource newInstance(String tag) {
                return new TagResource(tag, m_links);
            }
        };
        RESTResourcesAssembler<String> assembler = new RESTResourcesAssembler<>();
        Link tagsLink = new Link("/tags");

        // Without a comparator the input order is kept, and the given link becomes the
        // collection's only link.
        Resources<TagResource> unsorted = assembler.toResource(asList("b", "a"), tags, tagsLink);
        assertEquals(asList("b", "a"), unsorted.getContent().stream().map(TagResource::getName).collect(toList()));
        assertEquals(asList(tagsLink), unsorted.getLinks());
        // The comparator is applied to the wrapped resources, so "b","a" come out as "a","b".
        Resources<TagResource> sorted = assembler.toResource(asList("b", "a"), tags, comparing(TagResource::getName));
        assertEquals(asList("a", "b"), sorted.getContent().stream().map(TagResource::getName).collect(toList()));
        // The one-argument form wraps each entity in a plain Resource.
        assertEquals(asList("b"), assembler.toResource(asList("b")).getContent().stream().map(Resource::getContent).collect(toList()));
    }

    @Test
    public void controllerLinksStayAtTheRequestVersion() throws Exception {
        // Every link stays at version 2; the self link leaves out the query string x=1.
        m_mvc.perform(get("/api/2/notes/links?x=1"))
                .andExpect(jsonPath("$.invokes").value("http://localhost/api/2/notes/5"))
                .andExpect(jsonPath("$.base").value("http://localhost/api/2/notes"))
                .andExpect(jsonPath("$.method").value("http://localhost/api/2/notes/6"))
                .andExpect(jsonPath("$.self").value("http://localhost/api/2/notes/links"));
    }

    @Test
    public void versionsAreListedFromTheFirst() throws Exception {
        m_mvc.perform(get("/api"))
                .andExpect(jsonPath("$._links[*].href").value(Matchers.contains(
                        "http://localhost/api/1", "http://localhost/api/2", "http://localhost/api/3")))
                .andExpect(jsonPath("$._links[*].rel").value(Matchers.contains("1", "2", "3")));
    }

    @Test
    public void resourcesOfTheRequestVersionAreListedByAddress() throws Exception {
        // Version 1 lists only the note resources; the later controller is missing.
        m_mvc.perform(options("/api/1/notes"))
                .andExpect(jsonPath("$._links[*].rel").value(Matchers.contains("notes", "note")));
        // The links appear ordered by href, so /later comes before /notes.
        m_mvc.perform(options("/api/2/notes"))
                .andExpect(jsonPath("$._links[*].href").value(Matchers.contains("http://localhost/api/2/later",
                        "http://localhost/api/2/notes", "http://localhost/api/2/notes/{id}")))
                .andExpect(jsonPath("$._links[*].rel").value(Matchers.contains("options", "notes", "note")));
        // Version 3 adds a "future" rel between notes and note; its href is not checked.
        m_mvc.perform(options("/api/3/notes"))
                .andExpect(jsonPath("$._links[*].rel").value(Matchers.contains("options", "notes", "future", "note")));
    }
}
