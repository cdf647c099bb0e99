/*
 * Publishes a Note as JSON: each getter and setter goes through getObject to the wrapped note, so
 * values bound from a request body land directly on that note. The annotations add validation
 * (non-empty text, priority at least 0), rename priority to "importance", limit it to version 2
 * onward, and mark the creation date read-only.
 */
package com.belbeno.spring.rest.test;

import com.belbeno.spring.hateoas.link.entity.ISelfLinkBuilder;
import com.belbeno.spring.hateoas.version.link.url.URLVersionLinkBuilderFactory;
import com.belbeno.spring.hateoas.version.test.TestVersion;
import com.belbeno.spring.hateoas.version.test.Versions;
import com.belbeno.spring.rest.json.ReadOnly;
import com.belbeno.spring.rest.resource.URLVersionedIdentifiableResource;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import java.time.LocalDate;
import java.util.List;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

/**
 * A note as the test API publishes it; its priority is named "importance" and shown from version 2.
 */
@JsonTypeName("note")
public class NoteResource extends URLVersionedIdentifiableResource<TestVersion, Note, NoteID> {
    public NoteResource() {
    }

    public NoteResource(Note note, ISelfLinkBuilder<Note> selfLinkBuilder, URLVersionLinkBuilderFactory<TestVersion> linkBuilderFactory) {
        super(note, selfLinkBuilder, linkBuilderFactory);
    }

    @JsonProperty("id")
    public NoteID getNoteID() {
        return getObject().getID();
    }

    @NotNull
    @Size(min = 1)
    public String getText() {
        return getObject().getText();
    }

    public void setText(String text) {
        getObject().setText(text);
    }

    /**
     * Only the getter carries the version and the minimum; both accessors use "importance", so
     * reading and writing share one JSON name.
     */
    @Min(0)
    @Versions(from = "2")
    @JsonProperty("importance")
    public int getPriority() {
        return getObject().getPriority();
    }

    /**
     * Without this name the setter would bind "priority" while the getter publishes "importance".
     */
    @JsonProperty("importance")
    public void setPriority(int priority) {
        getObject().setPriority(priority);
    }

    @ReadOnly
    public LocalDate getCreated() {
        return getObject().getCreated();
    }

    /**
     * Always empty, so never written.
     */
    public List<String> getTags() {
        return java.util.Collections.emptyList();
    }
}
