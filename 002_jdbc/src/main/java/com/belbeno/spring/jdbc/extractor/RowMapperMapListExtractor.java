/*
 * Groups rows by key into a HashMap of lists. Each row's key picks or creates a list, and the
 * row's value is appended. Values keep row order and duplicates stay.
 */
package com.belbeno.spring.jdbc.extractor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowMapper;

public class RowMapperMapListExtractor<K, T> implements ResultSetExtractor<Map<K, List<T>>>
{
	public RowMapperMapListExtractor(RowMapper<K> keyMapper, RowMapper<T> valueMapper)
	{
		m_keyMapper = keyMapper;
		m_valueMapper = valueMapper;
	}
	
	@Override
	public Map<K, List<T>> extractData(ResultSet rs) throws SQLException
	{
		Map<K, List<T>> objects = new HashMap<>();
		int rowNum = 0;
		while (rs.next())
		{
			K key = m_keyMapper.mapRow(rs, rowNum);
			// The increment comes after the key read, so both mappers see the same number.
			T value = m_valueMapper.mapRow(rs, rowNum++);
			
			List<T> values = null;
			// For example, rows (a,1), (b,2), (a,3) give {a=[1,3], b=[2]}.
			if (objects.containsKey(key))
			{
				values = objects.get(key);
			}
			else
			{
				values = new ArrayList<>();
				objects.put(key, values);
			}
			values.add(value);
		}
		return objects;
	}

	private RowMapper<K> m_keyMapper;
	private RowMapper<T> m_valueMapper;
}
