/*
 * Holds one note's state in memory (ID, text, priority and creation date), which NoteResource
 * reads and writes through these accessors.
 */
package com.belbeno.spring.rest.test;

import com.belbeno.model.identity.IIdentifiable;

import java.time.LocalDate;

/**
 * The model of the test API: a note with a text, a creation date and a priority.
 */
public class Note implements IIdentifiable<NoteID> {
    /**
     * Leaves every field null or zero, and no setter here fills in the ID or the creation date
     * afterwards.
     */
    public Note() {
    }

    public Note(long id, String text, int priority) {
        m_id = new NoteID(id);
        m_text = text;
        m_priority = priority;
        // Every note built by this constructor gets the same fixed creation date, so it never
        // depends on the day the test runs.
        m_created = LocalDate.of(2026, 12, 15);
    }

    @Override
    public NoteID getID() {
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

    private NoteID m_id;
    private String m_text;
    private int m_priority;
    private LocalDate m_created;
}
