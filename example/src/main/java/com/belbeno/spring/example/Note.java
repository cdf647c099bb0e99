/*
 * Holds a mutable note with text, priority and creation date, identified by the nested ID that
 * wraps a long. A note made by the no-argument constructor has no ID. The copying constructor is
 * how a note gets one: it takes the text, priority and date of another note.
 */
package com.belbeno.spring.example;

import com.belbeno.model.identity.IIdentifiable;
import com.belbeno.model.identity.typesafe.TypeSafeLongID;

import java.time.LocalDate;

/**
 * A note, the model of the example API.
 */
public class Note implements IIdentifiable<Note.ID> {
    /**
     * Subclasses TypeSafeLongID so that note identifiers have their own type.
     */
    public static class ID extends TypeSafeLongID {
        public ID(long id) {
            super(id);
        }
    }

    public Note() {
        // Uses today's date in the system default time zone; copies keep the date of the original
        // rather than taking a new one.
        m_created = LocalDate.now();
    }

    /**
     * The given note must not be null, since its fields are read directly.
     */
    public Note(long id, Note note) {
        m_id = new ID(id);
        m_text = note.m_text;
        m_priority = note.m_priority;
        m_created = note.m_created;
    }

    @Override
    public ID getID() {
        return m_id;
    }

    public String getText() {
        return m_text;
    }

    public void setText(String text) {
        m_text = text;
    }

    public int getPriority() {
        return m_priority;
    }

    public void setPriority(int priority) {
        m_priority = priority;
    }

    public LocalDate getCreated() {
        return m_created;
    }

    /**
     * Null for notes from the no-argument constructor, such as request bodies, until one is copied
     * under an ID.
     */
    private ID m_id;
    private String m_text;
    private int m_priority;
    private LocalDate m_created;
}
