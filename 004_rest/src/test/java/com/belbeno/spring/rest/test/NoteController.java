/*
 * Serves a small in-memory note API under a versioned URL for tests: two notes are seeded at
 * construction, single notes are fetched or deleted by ID, and the whole set is listed with page
 * metadata. OPTIONS requests answer with the discoverable resource links. Every published note
 * passes through NoteResourceFactory, which wraps it with a self link from selfLink that points at
 * get for that note's ID. The links endpoint returns hrefs from each link-building style of the
 * base controller so tests can compare them. All state lives in this controller instance's note
 * map.
 */
package com.belbeno.spring.rest.test;

import com.belbeno.spring.hateoas.resource.Links;
import com.belbeno.spring.hateoas.version.link.url.URLVersionLinkBuilderFactory;
import com.belbeno.spring.hateoas.version.test.TestVersion;
import com.belbeno.spring.hateoas.version.test.Versions;
import com.belbeno.spring.rest.controller.URLVersionedController;
import com.belbeno.spring.rest.resource.Discoverable;
import com.belbeno.spring.rest.resource.DiscoverableResourceProvider;

import com.belbeno.spring.hateoas.link.entity.ISelfLinkBuilder;
import com.belbeno.spring.rest.resource.assembler.RESTResourcesAssembler;
import com.belbeno.spring.rest.resource.factory.URLVersionedIdentifiableResourceFactory;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.PagedResources;
import org.springframework.hateoas.Resources;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * The notes of the test API, at /api/{version}/notes.
 */
@Discoverable
@RequestMapping("/api/{version}/notes")
public class NoteController extends URLVersionedController<TestVersion> {
    /**
     * The same link builder factory goes to the base class and to the resource factory, so
     * controller links and resource links are built alike; notes 1 and 2 are seeded in that order.
     */
    @Autowired
    public NoteController(URLVersionLinkBuilderFactory<TestVersion> linkBuilderFactory, DiscoverableResourceProvider<TestVersion> discovery) {
        super(linkBuilderFactory);
        m_discovery = discovery;
        m_resources = new NoteResourceFactory(linkBuilderFactory);
        m_notes.put(new NoteID(1), new Note(1, "first", 3));
        m_notes.put(new NoteID(2), new Note(2, "second", 1));
    }

    @GetMapping("/{id}")
    public NoteResource get(@PathVariable("id") NoteID id) {
        // For an unknown ID the map returns null, and that null goes with the ID to
        // resourceMustExist; only its result is wrapped as a resource.
        return resource(resourceMustExist(id, m_notes.get(id)));
    }

    @DeleteMapping("/{id}")
    public ResponseEntity<Void> delete(@PathVariable("id") NoteID id) {
        // remove returns the removed note or null, so the boolean tells resourceMustBeRemoved
        // whether the ID existed; deleting ID 2 twice passes true and then false.
        return resourceMustBeRemoved(id, m_notes.remove(id) != null);
    }

    /**
     * The notes by text, in the order that the request's sort asks, on the requested page.
     */
    @GetMapping
    public PagedResources<NoteResource> list(Pageable pageable) {
        // Only an order on "text" is honoured: sort=text,desc reverses the comparator, while
        // sort=priority or no sort at all leaves ascending text.
        Comparator<NoteResource> byText = Comparator.comparing(NoteResource::getText);
        // A null sort is treated like a sort without an order on "text".
        Sort.Order order = pageable.getSort() == null ? null : pageable.getSort().getOrderFor("text");
        Resources<NoteResource> notes = new RESTResourcesAssembler<Note>().toResource(m_notes.values(), m_resources,
                this::selfLink, order != null && order.isDescending() ? byText.reversed() : byText, linkToBase(NoteController.class).withSelfRel());
        // The content is every note in the map; only the metadata carries the requested size and
        // number, with the total set to the map's size, for example size 1, page 0, total 2.
        return new PagedResources<>(notes.getContent(),
                new PagedResources.PageMetadata(pageable.getPageSize(), pageable.getPageNumber(), m_notes.size()), notes.getLinks());
    }

    @PostMapping
    public String create(@Valid @RequestBody NoteResource note) {
        // @Valid runs NoteResource's constraints before this line, so a body with an empty text or
        // a negative importance never reaches it; text "x" with importance 2 yields "x 2", and
        // nothing is stored.
        return note.getObject().getText() + " " + note.getObject().getPriority();
    }

    @GetMapping("/links")
    public Map<String, String> links() throws NoSuchMethodException {
        Map<String, String> links = new LinkedHashMap<>();
        // The entries build links to get for IDs 5 and 6, once through a recorded call and once
        // through reflection, plus the controller base link and the base class's self link, so a
        // test can compare the hrefs.
        links.put("invokes", linkThat(invokes(NoteController.class).get(new NoteID(5))).withSelfRel().getHref());
        links.put("base", linkToBase(NoteController.class).withSelfRel().getHref());
        links.put("method", linkThatInvokes(NoteController.class.getMethod("get", NoteID.class), new NoteID(6)).withSelfRel().getHref());
        links.put("self", selfLink().getHref());
        return links;
    }

    @Discoverable("notes")
    @RequestMapping(method = RequestMethod.OPTIONS)
    public Links options() {
        // ExcludedController is passed so that its discoverable entry is left out of the listing
        // that all three OPTIONS handlers return.
        return m_discovery.listResources(ExcludedController.class);
    }

    @Discoverable("note")
    @RequestMapping(value = "/{id}", method = RequestMethod.OPTIONS)
    public Links noteOptions() {
        // Delegates to options, so a single note's OPTIONS answer is the same listing as the
        // collection's.
        return options();
    }

    @Versions(from = "3")
    @Discoverable("future")
    @RequestMapping(value = "/future", method = RequestMethod.OPTIONS)
    public Links futureOptions() {
        // Returns the same listing as options; only its version annotation sets it apart from
        // noteOptions.
        return options();
    }

    /**
     * A discoverable controller that the listing leaves out.
     */
    @Discoverable
    @RequestMapping("/api/{version}/excluded")
    public static class ExcludedController {
        @Discoverable("excluded")
        @RequestMapping(method = RequestMethod.OPTIONS)
        public void options() {
        }
    }

    /**
     * Keeps the link builder factory for every NoteResource it builds, while the self link builder
     * arrives on each call, so the controller decides where each self link points.
     */
    public static class NoteResourceFactory extends URLVersionedIdentifiableResourceFactory<TestVersion, NoteResource, Note, NoteID> {
        public NoteResourceFactory(URLVersionLinkBuilderFactory<TestVersion> linkBuilderFactory) {
            m_linkBuilderFactory = linkBuilderFactory;
        }

        @Override
        public NoteResource newInstance(Note note, ISelfLinkBuilder<Note> selfLinkBuilder) {
            return new NoteResource(note, selfLinkBuilder, m_linkBuilderFactory);
        }
    }

    private NoteResource resource(Note note) {
        // Uses selfLink as the self link builder, the same one that list passes for each element,
        // so a single note and a listed note carry the same self href.
        return m_resources.newInstance(note, this::selfLink);
    }

    private Link selfLink(Note note) {
        // Records a call to get with the note's ID, so the href is the URL that get serves for
        // that note.
        return linkThat(invokes(NoteController.class).get(note.getID())).withSelfRel();
    }

    private final DiscoverableResourceProvider<TestVersion> m_discovery;
    private final NoteResourceFactory m_resources;
    /**
     * Iteration follows seed order, which gives the listing a stable base before sorting; a delete
     * changes what later requests to this controller instance see.
     */
    private final Map<NoteID, Note> m_notes = new LinkedHashMap<>();
}
