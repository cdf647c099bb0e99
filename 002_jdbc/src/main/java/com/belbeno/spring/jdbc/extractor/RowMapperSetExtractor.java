/*
 * Maps each row to a value and gathers the values in a HashSet. Rows mapping to equal values count
 * once, and row order is lost. No rows give an empty set.
 */
package com.belbeno.spring.jdbc.extractor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowMapper;

public class RowMapperSetExtractor<T> implements ResultSetExtractor<Set<T>>
{
	public RowMapperSetExtractor(RowMapper<T> mapper)
	{
		m_mapper = mapper;
	}
	
	@Override
	public Set<T> extractData(ResultSet rs) throws SQLException
	{
		Set<T> objects = new HashSet<>();
		int rowNum = 0;
		while (rs.next())
		{
			objects.add(m_mapper.mapRow(rs, rowNum++));
		}
		return objects;
	}

	private RowMapper<T> m_mapper;
}
