package com.belbeno.spring.jdbc.mapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.springframework.jdbc.support.KeyHolder;

public class IntegerRowMapper extends GeneratedKeyRowMapper<Integer> {
	private String m_columnName;

	public IntegerRowMapper(String columnName) {
		this.m_columnName = columnName;
	}

	@Override
	protected Integer processRow(ResultSet rs) throws SQLException {
		// SQL NULL reads as 0 here, because getInt returns a primitive.
		return rs.getInt(m_columnName);
	}

	@Override
	public Integer mapKey(KeyHolder keyHolder) {
		// An empty or missing key map gives null; a key of another numeric type fails the Integer cast.
		Map<String, Object> keys = keyHolder.getKeys();
		return keys == null || keys.isEmpty() ? null : (Integer) keys.get(m_columnName);
	}
}
