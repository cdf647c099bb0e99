/*
 * Maps one named column of each row to a java.util.Date.
 */
package com.belbeno.spring.jdbc.mapper;

import com.belbeno.contracts.Contracts;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class DateRowMapper extends BaseRowMapper<Date> {
	private String m_columnName;

	public DateRowMapper(String columnName) {
		m_columnName = Contracts.nonNullValue(columnName, "column name");
	}

	@Override
	protected Date processRow(ResultSet rs) throws SQLException {
		return rs.getTimestamp(m_columnName);
	}
}
