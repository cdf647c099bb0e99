/*
 * Builds a Guava HashBasedTable in which three mappers give each row's table row key, column key
 * and value. A later row with the same row and column keys overwrites the earlier value.
 */
package com.belbeno.spring.jdbc.extractor;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowMapper;

public class RowMapperTableExtractor<R, C, T> implements ResultSetExtractor<Table<R, C, T>>
{
	public RowMapperTableExtractor(RowMapper<R> rowMapper, RowMapper<C> columnMapper, RowMapper<T> valueMapper)
	{
		m_rowMapper = rowMapper;
		m_columnMapper = columnMapper;
		m_valueMapper = valueMapper;
	}
	
	@Override
	public Table<R, C, T> extractData(ResultSet rs) throws SQLException
	{
		HashBasedTable<R, C, T> table = HashBasedTable.create();
		int rowNum = 0;
		while (rs.next())
		{
			// All three mappers get the same rowNum, because the increment runs in the last
			// argument after the first two are evaluated.
			table.put(m_rowMapper.mapRow(rs, rowNum), m_columnMapper.mapRow(rs, rowNum), m_valueMapper.mapRow(rs, rowNum++));
		}
		return table;
	}

	private RowMapper<R> m_rowMapper;
	private RowMapper<C> m_columnMapper;
	private RowMapper<T> m_valueMapper;
}
