package com.belbeno.spring.rest.resource;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.options;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.belbeno.spring.hateoas.resource.Links;
import com.belbeno.spring.hateoas.version.test.TestVersion;
import com.belbeno.spring.rest.test.NoteController;
import com.belbeno.spring.rest.test.RESTTest;
import com.belbeno.spring.rest.test.RESTTestConfiguration;

import org.hamcrest.Matchers;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@ContextConfiguration(classes = VersionedHypermediaTest.Application.class)
public class VersionedHypermediaTest extends RESTTest {
    @Configuration
    @Import({NoteController.class, NoteController.ExcludedController.class, VersionsController.class})
    static class Application extends RESTTestConfiguration {
    }

    @RestController
    @RequestMapping("/api")
    static class VersionsController {
        @Autowired
        private DiscoverableResourceProvider<TestVersion> m_discovery;

        @GetMapping
        public Links versions() {
            return m_discovery.listVersions(VersionsController.class, TestVersion.V1);
        }
    }

    @Test
    public void controllerLinksStayAtTheRequestVersion() throws Exception {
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
        m_mvc.perform(options("/api/2/notes"))
                .andExpect(jsonPath("$._links[*].href").value(Matchers.contains(
                        "http://localhost/api/2/notes", "http://localhost/api/2/notes/{id}")))
                .andExpect(jsonPath("$._links[*].rel").value(Matchers.contains("notes", "note")));
        m_mvc.perform(options("/api/3/notes"))
                .andExpect(jsonPath("$._links[*].rel").value(Matchers.contains("notes", "future", "note")));
    }
}
