/*
 * Shared base for generated-key row mappers that produce TypeSafeID subtypes; it stores the single
 * column that subclasses read identifiers from.
 */
package com.belbeno.spring.jdbc.mapper.identity;

import com.belbeno.model.identity.typesafe.TypeSafeID;
import com.belbeno.spring.jdbc.mapper.GeneratedKeyRowMapper;

public abstract class TypeSafeIDRowMapper<T extends TypeSafeID<?>> extends GeneratedKeyRowMapper<T> {
    protected String m_columnName;

    public TypeSafeIDRowMapper(String columnName) {
        m_columnName = columnName;
    }
}
