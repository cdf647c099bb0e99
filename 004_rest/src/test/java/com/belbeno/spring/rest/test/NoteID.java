/*
 * Typed long identifier of a note, used as the key of the controller's note map.
 */
package com.belbeno.spring.rest.test;

import com.belbeno.model.identity.typesafe.TypeSafeLongID;

public class NoteID extends TypeSafeLongID {
    public NoteID(long id) {
        super(id);
    }
}
