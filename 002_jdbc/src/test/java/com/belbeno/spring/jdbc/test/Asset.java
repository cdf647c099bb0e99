/*
 * Supplies a model identified by a long-backed Asset.ID, plus a row mapper that turns a key column
 * into that ID, used by the query tests for generated keys and ID parameters.
 */
package com.belbeno.spring.jdbc.test;

import com.belbeno.model.identity.IIdentifiable;
import com.belbeno.model.identity.typesafe.TypeSafeLongID;
import com.belbeno.spring.jdbc.mapper.identity.TypeSafeLongIDRowMapper;

import java.util.ArrayList;
import java.util.List;

/**
 * A test model with a type-safe ID, and the scores that extractors collect into it.
 */
public class Asset implements IIdentifiable<Asset.ID> {
    public static class ID extends TypeSafeLongID {
        public ID(long id) {
            super(id);
        }
    }

    public static class IDRowMapper extends TypeSafeLongIDRowMapper<ID> {
        public IDRowMapper(String columnName) {
            super(columnName);
        }

        @Override
        protected ID newInstance(Long id) {
            // Guards the unboxing into ID's long constructor, which would throw a
            // NullPointerException on a NULL column value; that case yields null instead.
            return id == null ? null : new ID(id);
        }
    }

    public Asset(long id, String name) {
        m_id = new ID(id);
        m_name = name;
    }

    @Override
    public ID getID() {
        return m_id;
    }

    public String getName() {
        return m_name;
    }

    /**
     * Public and mutable, empty when an Asset is built, and appended to directly by its callers.
     */
    public final List<Integer> m_scores = new ArrayList<>();

    private final ID m_id;
    private final String m_name;
}
