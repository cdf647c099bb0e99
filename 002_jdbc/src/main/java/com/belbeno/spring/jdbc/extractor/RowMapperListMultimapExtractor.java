/*
 * Multimap extractor preset to an ArrayListMultimap. Every row adds a value, duplicates included,
 * and each key keeps its values in row order.
 */
package com.belbeno.spring.jdbc.extractor;

import com.google.common.collect.ArrayListMultimap;

import org.springframework.jdbc.core.RowMapper;

public class RowMapperListMultimapExtractor<K, T> extends RowMapperMultimapExtractor<ArrayListMultimap<K, T>, K, T>
{
	public RowMapperListMultimapExtractor(RowMapper<K> keyMapper, RowMapper<T> valueMapper)
	{
		super(ArrayListMultimap::create, keyMapper, valueMapper);
	}
}
