/*
 * Keeps notes in memory and serves list, get by ID, create and OPTIONS at /api/{version}/notes.
 * Notes live in a concurrent skip-list map ordered by the raw long of their IDs, so values()
 * yields them in ID order. IDs come from an AtomicLong, so the three seed notes get 1, 2 and 3,
 * and created notes continue at 4. Every note returned is wrapped by resource() in a NoteResource
 * whose self link points at get.
 */
package com.belbeno.spring.example;

import static java.util.Comparator.comparing;
import static java.util.stream.Collectors.toList;

import com.belbeno.spring.hateoas.resource.Links;
import com.belbeno.spring.hateoas.version.link.url.URLVersionLinkBuilderFactory;
import com.belbeno.spring.rest.controller.URLVersionedController;
import com.belbeno.spring.rest.resource.Discoverable;
import com.belbeno.spring.rest.resource.DiscoverableResourceProvider;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.hateoas.PagedResources;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * The notes, kept in memory, at /api/{version}/notes for versions 1 and 2.
 */
@ApiVersions
@Discoverable
@RequestMapping("/api/{version}/notes")
public class NoteController extends URLVersionedController<ApiVersion> {
    @Autowired
    public NoteController(URLVersionLinkBuilderFactory<ApiVersion> linkBuilderFactory, DiscoverableResourceProvider<ApiVersion> discovery) {
        super(linkBuilderFactory);
        m_discovery = discovery;
        // The seed order fixes the IDs: 1 "Water the plants", 2 "Call Ann", 3 "Buy milk". Each
        // controller instance has its own store.
        add("Water the plants", 1);
        add("Call Ann", 3);
        add("Buy milk", 2);
    }

    /**
     * One page of the notes, in the order of their IDs or sorted by text (_sort=text or _sort=text,desc).
     */
    @GetMapping
    public PagedResources<NoteResource> list(Pageable pageable) {
        // Only an order for "text" is honoured; any other sort property, for example
        // _sort=priority, falls back to ID order.
        Sort.Order byText = pageable.getSort() == null ? null : pageable.getSort().getOrderFor("text");
        // Text uses String's natural order, which is case-sensitive, so the seed notes sort as
        // "Buy milk", "Call Ann", "Water the plants".
        Comparator<Note> order = byText == null ? comparing(note -> note.getID().getID()) : comparing(Note::getText);
        // Sorting runs before paging, and the page is taken by skipping getOffset() notes: page 1
        // of size 2 skips 2, leaving only note 3 in ID order.
        List<NoteResource> notes = m_notes.values().stream()
                .sorted(byText != null && byText.isDescending() ? order.reversed() : order)
                .skip(pageable.getOffset()).limit(pageable.getPageSize()).map(this::resource).collect(toList());
        // The total passed to the metadata is the size of the whole store, not the number of notes
        // on this page.
        return new PagedResources<>(notes,
                new PagedResources.PageMetadata(pageable.getPageSize(), pageable.getPageNumber(), m_notes.size()), selfLink());
    }

    @GetMapping("/{id}")
    public NoteResource get(@PathVariable("id") Note.ID id) {
        // m_notes.get returns null for an unknown ID, and that value is what resourceMustExist
        // receives. Lookup uses the map's comparator, so an ID matches by its long value.
        return resource(resourceMustExist(id, m_notes.get(id)));
    }

    @PostMapping
    public ResponseEntity<NoteResource> create(@Valid @RequestBody NoteResource note) {
        // add copies the posted note under the next ID, so the stored note is a new object, not
        // the request's, and any client-sent identity is not used.
        return ResponseEntity.status(HttpStatus.CREATED).body(resource(add(note.getObject())));
    }

    @Discoverable("notes")
    @RequestMapping(method = RequestMethod.OPTIONS)
    public Links options() {
        return m_discovery.listResources();
    }

    private Note add(String text, int priority) {
        Note note = new Note();
        note.setText(text);
        note.setPriority(priority);
        return add(note);
    }

    private Note add(Note note) {
        // incrementAndGet makes IDs start at 1 and never repeat, even across threads, so put never
        // replaces an existing note.
        Note added = new Note(m_lastID.incrementAndGet(), note);
        m_notes.put(added.getID(), added);
        return added;
    }

    private NoteResource resource(Note note) {
        // The self link is built by recording a call to get with the note's ID through invokes,
        // and it is then rendered with the controller's link builder factory.
        return new NoteResource(note, n -> linkThat(invokes(NoteController.class).get(n.getID())).withSelfRel(), getLinkBuilderFactory());
    }

    private final DiscoverableResourceProvider<ApiVersion> m_discovery;
    private final AtomicLong m_lastID = new AtomicLong();
    /**
     * Keys are ordered by their raw long values, which gives list its default ID order without an
     * explicit sort.
     */
    private final Map<Note.ID, Note> m_notes = new ConcurrentSkipListMap<>(comparing(Note.ID::getID));
}
