/*
 * Tests how note resources are written as JSON through MockMvc. Self links are built from the
 * request URL, and version 1 hides a field that version 2 shows. _properties and _view select
 * fields, controls or links, and paging and sorting parameters reach the handler, with the page
 * size capped. Rels and resource and property names come from Jackson annotations, through
 * JacksonRelProvider and the context's JacksonNameResolver.
 */
package com.belbeno.spring.rest.json;

import static org.hamcrest.Matchers.contains;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.belbeno.spring.rest.error.response.naming.JacksonNameResolver;
import com.belbeno.spring.rest.header.SupportsFeatures;
import com.belbeno.spring.rest.header.SupportsHeader;
import com.belbeno.spring.rest.test.NoteController;
import com.belbeno.spring.rest.test.NoteResource;
import com.belbeno.spring.rest.test.RESTTest;
import com.belbeno.spring.rest.test.RESTTestConfiguration;
import com.fasterxml.jackson.annotation.JsonRootName;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.hateoas.core.DefaultRelProvider;
import org.springframework.http.MediaType;
import org.springframework.test.context.ContextConfiguration;

@ContextConfiguration(classes = RESTJsonTest.Application.class)
public class RESTJsonTest extends RESTTest {
    @Configuration
    @Import(NoteController.class)
    static class Application extends RESTTestConfiguration {
    }

    /**
     * The root name gives the rels "pump" and "pumps" below, with a lower-case first letter and a
     * plural form.
     */
    @JsonRootName("Pump")
    static class Pump {
    }

    @Autowired
    private JacksonNameResolver<?> m_nameResolver;

    @Test
    public void resourcesAreWrittenWithLinksRawIDsAndISODates() throws Exception {
        // Strict comparison (true), so no extra fields may appear; the id is a raw number and the
        // date is an ISO string.
        m_mvc.perform(get("/api/2/notes/1"))
                .andExpect(content().json("{\"id\":1,\"text\":\"first\",\"importance\":3,\"created\":\"2026-12-15\","
                        + "\"_links\":[{\"rel\":\"self\",\"href\":\"http://localhost/api/2/notes/1\"}]}", true));
        // The importance field does not exist in version 1 of the note.
        m_mvc.perform(get("/api/1/notes/1"))
                .andExpect(jsonPath("$.text").value("first")).andExpect(jsonPath("$.importance").doesNotExist());
        // Only the listed properties remain, but the self link is still written.
        m_mvc.perform(get("/api/2/notes/1?_properties=id,importance"))
                .andExpect(content().json("{\"id\":1,\"importance\":3,\"_links\":[{\"rel\":\"self\",\"href\":\"http://localhost/api/2/notes/1\"}]}", true));
        // The handler echoes text and importance, which shows the JSON body was bound to the
        // resource.
        m_mvc.perform(post("/api/2/notes").contentType(MediaType.APPLICATION_JSON).content("{\"text\":\"new\",\"importance\":7,\"created\":\"2001-01-01\"}"))
                .andExpect(content().string("new 7"));
    }

    @Test
    public void viewsSelectControlsAndLinks() throws Exception {
        // The _controls view empties each resource to {} and keeps only the page data; there are
        // no links.
        m_mvc.perform(get("/api/2/notes?_view=_controls"))
                .andExpect(content().json("{\"_resources\":[{},{}],\"_page\":{\"number\":0,\"size\":10,\"totalResources\":2,\"totalPages\":1}}", true));
        // The _links view keeps each resource's links but drops its fields, and the collection
        // gets its own self link.
        m_mvc.perform(get("/api/2/notes?_view=_links"))
                .andExpect(jsonPath("$._resources[0]._links[0].rel").value("self"))
                .andExpect(jsonPath("$._resources[0].text").doesNotExist())
                .andExpect(jsonPath("$._links[0].href").value("http://localhost/api/2/notes"));
        // An unknown view name falls back to the full representation.
        m_mvc.perform(get("/api/2/notes?_view=unknown")).andExpect(jsonPath("$._resources[0].text").value("first"));
    }

    @Test
    public void pagingAndSortingReachTheHandler() throws Exception {
        // A size of 1000 is capped at 500, while the page number passes through.
        m_mvc.perform(get("/api/2/notes?_page=1&_size=1000")).andExpect(jsonPath("$._page.number").value(1))
                .andExpect(jsonPath("$._page.size").value(500));
        // Descending sort by text reverses the default order shown on the next line.
        m_mvc.perform(get("/api/2/notes?_sort=text,desc")).andExpect(jsonPath("$._resources[*].text").value(contains("second", "first")));
        m_mvc.perform(get("/api/2/notes")).andExpect(jsonPath("$._resources[*].text").value(contains("first", "second")));
        assertEquals("Page,Sort", SupportsHeader.features(SupportsFeatures.PAGE, SupportsFeatures.SORT));
        // With no features the header value is an empty string.
        assertEquals("", SupportsHeader.features());
    }

    @Test
    public void relsAndNamesComeFromJacksonAnnotations() {
        JacksonRelProvider rels = new JacksonRelProvider(new DefaultRelProvider());
        assertEquals("pump", rels.getItemResourceRelFor(Pump.class));
        assertEquals("pumps", rels.getCollectionResourceRelFor(Pump.class));
        // Without a JsonRootName, the delegate's rel is used: the class name with a lower-case
        // first letter.
        assertEquals("noteResource", rels.getItemResourceRelFor(NoteResource.class));
        // The name resolver gives "note" for the class and maps the property "priority" to
        // "importance", while "text" is unchanged.
        assertEquals("note", m_nameResolver.resolve(NoteResource.class));
        assertEquals("importance", m_nameResolver.resolve(NoteResource.class, "priority"));
        assertEquals("text", m_nameResolver.resolve(NoteResource.class, "text"));
    }
}
