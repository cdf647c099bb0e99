/*
 * Maps one named text column to an enum constant through a caller-supplied conversion function.
 */
package com.belbeno.spring.jdbc.mapper;

import com.belbeno.contracts.Contracts;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.function.Function;

public class EnumRowMapper<E extends Enum<E>> extends BaseRowMapper<E> {
	private String m_columnName;
	private Function<String, E> m_enumMapper;

	public EnumRowMapper(String columnName, Function<String, E> enumMapper) {
		m_columnName = Contracts.nonNullValue(columnName, "column name");
		m_enumMapper = Contracts.nonNullValue(enumMapper, "enumeration mapper");
	}

	@Override
	public E processRow(ResultSet rs) throws SQLException {
		// getString yields null when the column is absent or SQL NULL, and that null is passed to
		// the function, which must cope with it.
		return m_enumMapper.apply(getString(rs, m_columnName));
	}
}
