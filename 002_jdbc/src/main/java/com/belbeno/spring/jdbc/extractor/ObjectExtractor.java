/*
 * Maps only the first row, with row number 0, and ignores any further rows. An empty result gives
 * null.
 */
package com.belbeno.spring.jdbc.extractor;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowMapper;

public class ObjectExtractor<T> implements ResultSetExtractor<T>
{
	public ObjectExtractor(RowMapper<T> mapper)
	{
		m_mapper = mapper;
	}
	
	@Override
	public T extractData(ResultSet rs) throws SQLException
	{
		if (rs.next())
		{
			return m_mapper.mapRow(rs, 0);
		}
		return null;
	}
	
	private RowMapper<T> m_mapper;
}
