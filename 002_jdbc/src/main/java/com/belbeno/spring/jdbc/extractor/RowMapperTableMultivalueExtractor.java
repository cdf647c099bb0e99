/*
 * Builds a table in which each cell holds a list. A row's row key and column key pick a cell,
 * which is created on first use, and the row's value is appended. No value is lost, and each cell
 * keeps row order.
 */
package com.belbeno.spring.jdbc.extractor;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowMapper;

public class RowMapperTableMultivalueExtractor<R, C, T> implements ResultSetExtractor<Table<R, C, List<T>>>
{
	public RowMapperTableMultivalueExtractor(RowMapper<R> rowMapper, RowMapper<C> columnMapper, RowMapper<T> valueMapper)
	{
		m_rowMapper = rowMapper;
		m_columnMapper = columnMapper;
		m_valueMapper = valueMapper;
	}
	
	@Override
	public Table<R, C, List<T>> extractData(ResultSet rs) throws SQLException
	{
		HashBasedTable<R, C, List<T>> table = HashBasedTable.create();
		int rowNum = 0;
		while (rs.next())
		{
			R row = m_rowMapper.mapRow(rs, rowNum);
			C column = m_columnMapper.mapRow(rs, rowNum);
			// rowNum grows only at the end of the loop, so all three mappers see the same number
			// for a row.
			T value = m_valueMapper.mapRow(rs, rowNum);
			
			List<T> cell = null;
			// For example, rows (r1,c1,x), (r1,c1,y), (r1,c2,z) give cell (r1,c1)=[x,y] and cell
			// (r1,c2)=[z].
			if (table.contains(row, column))
			{
				cell = table.get(row, column);
			}
			else
			{
				cell = new ArrayList<T>();
				table.put(row, column, cell);
			}
			cell.add(value);
			rowNum++;
		}
		return table;
	}

	private RowMapper<R> m_rowMapper;
	private RowMapper<C> m_columnMapper;
	private RowMapper<T> m_valueMapper;
}
