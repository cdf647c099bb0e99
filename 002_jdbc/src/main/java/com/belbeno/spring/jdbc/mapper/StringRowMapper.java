package com.belbeno.spring.jdbc.mapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.springframework.jdbc.support.KeyHolder;

public class StringRowMapper extends GeneratedKeyRowMapper<String> {
	private String m_columnName;

	public StringRowMapper(String columnName) {
		this.m_columnName = columnName;
	}

	@Override
	protected String processRow(ResultSet rs) throws SQLException {
		// getString already yields null for SQL NULL.
		return rs.getString(m_columnName);
	}

	@Override
	public String mapKey(KeyHolder keyHolder) {
		// An empty or missing key map gives null; a key of any other type fails the String cast.
		Map<String, Object> keys = keyHolder.getKeys();
		return keys == null || keys.isEmpty() ? null : (String) keys.get(m_columnName);
	}
}
