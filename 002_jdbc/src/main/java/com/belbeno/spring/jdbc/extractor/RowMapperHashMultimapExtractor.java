/*
 * Multimap extractor preset to a HashMultimap. Repeated identical key–value pairs collapse into
 * one entry, and value order is not kept.
 */
package com.belbeno.spring.jdbc.extractor;

import com.google.common.collect.HashMultimap;

import org.springframework.jdbc.core.RowMapper;

public class RowMapperHashMultimapExtractor<K, T> extends RowMapperMultimapExtractor<HashMultimap<K, T>, K, T>
{
	public RowMapperHashMultimapExtractor(RowMapper<K> keyMapper, RowMapper<T> valueMapper)
	{
		super(HashMultimap::create, keyMapper, valueMapper);
	}
}
