/*
 * Maps one named timestamp column of each row to an Instant.
 */
package com.belbeno.spring.jdbc.mapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.Instant;

public class InstantRowMapper extends BaseRowMapper<Instant> {
	private String m_columnName;
	
	public InstantRowMapper(String columnName) {
		this.m_columnName = columnName;
	}

	@Override
	protected Instant processRow(ResultSet rs) throws SQLException {
		Timestamp t = rs.getTimestamp(m_columnName);
		return t == null ? null : t.toInstant();
	}

}
