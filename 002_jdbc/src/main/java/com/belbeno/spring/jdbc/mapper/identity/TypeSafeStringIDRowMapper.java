/*
 * Works the same way as the integer and long variants, but for string identifiers: processRow and
 * mapKey both read m_columnName and hand the string to newInstance.
 */
package com.belbeno.spring.jdbc.mapper.identity;

import com.belbeno.model.identity.typesafe.TypeSafeStringID;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.springframework.jdbc.support.KeyHolder;

public abstract class TypeSafeStringIDRowMapper<T extends TypeSafeStringID> extends TypeSafeIDRowMapper<T> {
    public TypeSafeStringIDRowMapper(String columnName) {
        super(columnName);
    }

    @Override
    protected final T processRow(ResultSet rs) throws SQLException {
        return newInstance(getString(rs, m_columnName));
    }

    @Override
    public final T mapKey(KeyHolder keyHolder) {
        Map<String, Object> keys = keyHolder.getKeys();
        // Returns null when there are no keys. A missing column hands null to newInstance.
        if (keys != null && !keys.isEmpty()) {
            return newInstance((String) keys.get(m_columnName));
        }
        return null;
    }

    protected abstract T newInstance(String id);
}
