/*
 * Maps each row with a wrapped RowMapper, then converts the result with a function.
 */
package com.belbeno.spring.jdbc.mapper;

import com.belbeno.contracts.Contracts;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.function.Function;

import org.springframework.jdbc.core.RowMapper;

public class LambdaRowMapper<T, R> extends BaseRowMapper<R> {
	private Function<T, R> m_lambda;
	private RowMapper<T> m_mapper;

	public LambdaRowMapper(Function<T, R> lambda, RowMapper<T> mapper) {
		m_lambda = Contracts.nonNullValue(lambda, "lambda");
		m_mapper = Contracts.nonNullValue(mapper, "mapper");
	}

	@Override
	protected R processRow(ResultSet rs) throws SQLException {
		return m_lambda.apply(m_mapper.mapRow(rs, 0));
	}
}
