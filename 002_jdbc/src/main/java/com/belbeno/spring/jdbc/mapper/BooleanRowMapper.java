/*
 * Maps one named boolean column from each row, and reads a generated key of that name from a
 * KeyHolder after an insert.
 */
package com.belbeno.spring.jdbc.mapper;

import com.belbeno.contracts.Contracts;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.springframework.jdbc.support.KeyHolder;

public class BooleanRowMapper extends GeneratedKeyRowMapper<Boolean> {
	private String m_columnName;

	public BooleanRowMapper(String columnName) {
		m_columnName = Contracts.nonNullValue(columnName, "column name");
	}

	@Override
	public Boolean mapKey(KeyHolder keyHolder) {
		Map<String, Object> keys = keyHolder.getKeys();
		// A missing or empty key map gives null; a key that is not a Boolean fails the cast.
		return keys == null || keys.isEmpty() ? null : (Boolean) keys.get(m_columnName);
	}

	@Override
	protected Boolean processRow(ResultSet rs) throws SQLException {
		return rs.getBoolean(m_columnName);
	}
}
