/*
 * Builds a HashMap with one entry per row, taking the key and the value from separate mappers.
 * When two rows share a key, the later row's value wins. No rows give an empty map.
 */
package com.belbeno.spring.jdbc.extractor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowMapper;

public class RowMapperMapExtractor<K, T> implements ResultSetExtractor<Map<K, T>>
{
	public RowMapperMapExtractor(RowMapper<K> keyMapper, RowMapper<T> valueMapper)
	{
		m_keyMapper = keyMapper;
		m_valueMapper = valueMapper;
	}
	
	@Override
	public Map<K, T> extractData(ResultSet rs) throws SQLException
	{
		Map<K, T> objects = new HashMap<>();
		int rowNum = 0;
		while (rs.next())
		{
			// Arguments run left to right, so the post-increment in the second argument comes
			// after the key read. For example, row 0 passes 0 to both mappers.
			objects.put(m_keyMapper.mapRow(rs, rowNum), m_valueMapper.mapRow(rs, rowNum++));
		}
		return objects;
	}

	private RowMapper<K> m_keyMapper;
	private RowMapper<T> m_valueMapper;
}
