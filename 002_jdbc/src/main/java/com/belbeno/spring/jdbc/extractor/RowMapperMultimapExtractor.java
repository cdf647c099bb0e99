/*
 * Collects each row's key and value into a multimap that the supplied factory makes fresh for
 * every extractData call. How duplicates and order are kept depends on the multimap type chosen.
 * An empty result returns the empty multimap.
 */
package com.belbeno.spring.jdbc.extractor;

import com.google.common.collect.Multimap;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.function.Supplier;

import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowMapper;

public class RowMapperMultimapExtractor<M extends Multimap<K, T>, K, T> implements ResultSetExtractor<M>
{
	public RowMapperMultimapExtractor(Supplier<M> factory, RowMapper<K> keyMapper, RowMapper<T> valueMapper)
	{
		m_factory = factory;
		m_keyMapper = keyMapper;
		m_valueMapper = valueMapper;
	}
	
	@Override
	public M extractData(ResultSet rs) throws SQLException
	{
		M objects = m_factory.get();
		int rowNum = 0;
		while (rs.next())
		{
			// The key mapper reads rowNum before the value mapper's post-increment runs, so both
			// see the same number.
			objects.put(m_keyMapper.mapRow(rs, rowNum), m_valueMapper.mapRow(rs, rowNum++));
		}
		return objects;
	}

	private Supplier<M> m_factory;
	private RowMapper<K> m_keyMapper;
	private RowMapper<T> m_valueMapper;
}
