package com.belbeno.spring.jdbc.mapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.springframework.jdbc.support.KeyHolder;

public class LongRowMapper extends GeneratedKeyRowMapper<Long> {
	private String m_columnName;

	public LongRowMapper(String columnName) {
		this.m_columnName = columnName;
	}

	@Override
	protected Long processRow(ResultSet rs) throws SQLException {
		// SQL NULL reads as 0 here, because getLong returns a primitive.
		return rs.getLong(m_columnName);
	}

	@Override
	public Long mapKey(KeyHolder keyHolder) {
		// An empty or missing key map gives null; a key of another numeric type fails the Long cast.
		Map<String, Object> keys = keyHolder.getKeys();
		return keys == null || keys.isEmpty() ? null : (Long) keys.get(m_columnName);
	}
}
