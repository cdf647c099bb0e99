/*
 * Adds factory methods to a RowMapper that turn it into result-set extractors or a derived mapper.
 * Each factory hands this mapper, together with any key, row or column mappers, to the new object;
 * those extra mappers are checked non-null through Contracts first, so a null one fails when the
 * factory is called rather than during extraction.
 */
package com.belbeno.spring.jdbc.mapper;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.HashMultimap;
import com.belbeno.contracts.Contracts;
import com.belbeno.spring.jdbc.extractor.ObjectExtractor;
import com.belbeno.spring.jdbc.extractor.RowMapperHashMultimapExtractor;
import com.belbeno.spring.jdbc.extractor.RowMapperListMultimapExtractor;
import com.belbeno.spring.jdbc.extractor.RowMapperMapExtractor;
import com.belbeno.spring.jdbc.extractor.RowMapperMapListExtractor;
import com.belbeno.spring.jdbc.extractor.RowMapperMultimapExtractor;
import com.belbeno.spring.jdbc.extractor.RowMapperSetExtractor;
import com.belbeno.spring.jdbc.extractor.RowMapperTableExtractor;
import com.belbeno.spring.jdbc.extractor.RowMapperTableMultivalueExtractor;

import java.util.function.Function;

import org.springframework.jdbc.core.RowMapper;

public abstract class ExtractableRowMapper<T> implements RowMapper<T> {
	public RowMapperSetExtractor<T> extractSet() {
		return new RowMapperSetExtractor<>(this);
	}

	public ObjectExtractor<T> nullableObject() {
		return new ObjectExtractor<>(this);
	}

	/**
	 * The returned mapper maps each row with this one and then applies the function to the result.
	 */
	public <R> LambdaRowMapper<T, R> lambda(Function<T, R> lambda) {
		return new LambdaRowMapper<>(lambda, this);
	}

	public <K> RowMapperMapExtractor<K, T> extractMapBy(ExtractableRowMapper<K> keyMapper) {
		return new RowMapperMapExtractor<K, T>(Contracts.nonNullValue(keyMapper, "key mapper"), this);
	}

	/**
	 * Guava's HashMultimap drops a duplicate key-value pair, while the ArrayListMultimap used
	 * below keeps duplicates in insertion order.
	 */
	public <K> RowMapperMultimapExtractor<HashMultimap<K, T>, K, T> extractMultimapBy(ExtractableRowMapper<K> keyMapper) {
		return new RowMapperHashMultimapExtractor<K, T>(Contracts.nonNullValue(keyMapper, "key mapper"), this);
	}

	public <K> RowMapperMultimapExtractor<ArrayListMultimap<K, T>, K, T> extractListMultimapBy(ExtractableRowMapper<K> keyMapper) {
		return new RowMapperListMultimapExtractor<K, T>(Contracts.nonNullValue(keyMapper, "key mapper"), this);
	}

	public <K> RowMapperMapListExtractor<K, T> extractListMapBy(ExtractableRowMapper<K> keyMapper) {
		return new RowMapperMapListExtractor<K, T>(Contracts.nonNullValue(keyMapper, "key mapper"), this);
	}

	public <R, C> RowMapperTableExtractor<R, C, T> extractTableBy(ExtractableRowMapper<R> rowMapper,
			ExtractableRowMapper<C> columnMapper) {
		return new RowMapperTableExtractor<R, C, T>(Contracts.nonNullValue(rowMapper, "row mapper"),
				Contracts.nonNullValue(columnMapper, "column mapper"), this);
	}

	public <R, C> RowMapperTableMultivalueExtractor<R, C, T> extractTableMultivalueBy(ExtractableRowMapper<R> rowMapper,
			ExtractableRowMapper<C> columnMapper) {
		return new RowMapperTableMultivalueExtractor<R, C, T>(Contracts.nonNullValue(rowMapper, "row mapper"),
				Contracts.nonNullValue(columnMapper, "column mapper"), this);
	}
}
