/*
 * Maps one named column of each row to a UUID.
 */
package com.belbeno.spring.jdbc.mapper;

import com.belbeno.contracts.Contracts;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

public class UUIDRowMapper extends BaseRowMapper<UUID> {
    private final String m_columnName;

    public UUIDRowMapper(String columnName){
        m_columnName = Contracts.nonNullValue(columnName, "column name");
    }

    @Override
    protected UUID processRow(ResultSet rs) throws SQLException {
        return (UUID) rs.getObject(m_columnName);
    }
}
