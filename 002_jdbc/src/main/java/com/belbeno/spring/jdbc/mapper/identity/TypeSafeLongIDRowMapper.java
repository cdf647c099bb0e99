/*
 * Builds a TypeSafeLongID subtype from one long column, either from a query row (processRow) or
 * from an insert's returned keys (mapKey). Both paths are final and end in newInstance, so
 * subclasses only supply construction of T.
 */
package com.belbeno.spring.jdbc.mapper.identity;

import com.belbeno.model.identity.typesafe.TypeSafeLongID;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.springframework.jdbc.support.KeyHolder;

public abstract class TypeSafeLongIDRowMapper<T extends TypeSafeLongID> extends TypeSafeIDRowMapper<T> {
    public TypeSafeLongIDRowMapper(String columnName) {
        super(columnName);
    }

    @Override
    public final T processRow(ResultSet rs) throws SQLException {
        return newInstance(getLong(rs, m_columnName));
    }

    @Override
    public final T mapKey(KeyHolder keyHolder) {
        Map<String, Object> keys = keyHolder.getKeys();
        // Null or empty keys give null. A map that lacks the column passes null to newInstance.
        if (keys != null && !keys.isEmpty()) {
            return newInstance((Long) keys.get(m_columnName));
        }
        return null;
    }

    /**
     * Creates a new instance of type T.
     *
     * @param id {@link Long long} parameter to be passed to the constructor.
     * @return The instance of type T.
     */
    protected abstract T newInstance(Long id);
}
