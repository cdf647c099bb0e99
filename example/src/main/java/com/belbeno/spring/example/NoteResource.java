/*
 * Gives the JSON form of a Note, with type name "note". Every getter and setter delegates to the
 * wrapped Note from getObject(), so a deserialized request body writes straight into that note.
 * Text is validated when a note is posted, and priority is limited to version 2 by @ApiVersions.
 */
package com.belbeno.spring.example;

import com.belbeno.spring.hateoas.link.entity.ISelfLinkBuilder;
import com.belbeno.spring.hateoas.version.link.url.URLVersionLinkBuilderFactory;
import com.belbeno.spring.rest.resource.URLVersionedIdentifiableResource;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import java.time.LocalDate;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

/**
 * A note as the API publishes it; its priority is shown from version 2 on.
 */
@JsonTypeName("note")
public class NoteResource extends URLVersionedIdentifiableResource<ApiVersion, Note, Note.ID> {
    /**
     * Used when Jackson builds a resource from a request body; what getObject() returns in that
     * case is set up by the superclass.
     */
    public NoteResource() {
    }

    public NoteResource(Note note, ISelfLinkBuilder<Note> selfLinkBuilder, URLVersionLinkBuilderFactory<ApiVersion> linkBuilderFactory) {
        super(note, selfLinkBuilder, linkBuilderFactory);
    }

    /**
     * Publishes the ID under the JSON name "id" rather than the name derived from the getter.
     */
    @JsonProperty("id")
    public Note.ID getNoteID() {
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
     * With until left at its default V2, the range is V2 alone; the setter carries no range of its
     * own.
     */
    @ApiVersions(from = ApiVersion.V2)
    public int getPriority() {
        return getObject().getPriority();
    }

    public void setPriority(int priority) {
        getObject().setPriority(priority);
    }

    public LocalDate getCreated() {
        return getObject().getCreated();
    }
}
