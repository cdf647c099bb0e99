/*
 * Binds each named parameter source of a batch to one JDBC batch row. For row i, the parsed SQL's
 * named parameters are looked up in the i-th source to give positional values and SQL types. Each
 * value is then bound by its position.
 */
package com.belbeno.spring.jdbc.query.parameters;

import com.belbeno.contracts.Contracts;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.SqlParameterValue;
import org.springframework.jdbc.core.StatementCreatorUtils;
import org.springframework.jdbc.core.namedparam.NamedParameterUtils;
import org.springframework.jdbc.core.namedparam.ParsedSql;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;

/**
 * Binds one parameter source per batch row, in the order of the parsed SQL's named parameters and
 * with their SQL types.
 */
public class BatchPreparedStatementParameterSetter implements BatchPreparedStatementSetter {
	public BatchPreparedStatementParameterSetter(ParsedSql parsedSQL, SqlParameterSource[] batchParameters) {
		m_parsedSQL = Contracts.nonNullValue(parsedSQL, "parsed SQL");
		m_batchParameters = Contracts.nonNullValue(batchParameters, "batch parameters");
	}

	@Override
	public void setValues(PreparedStatement statement, int i) throws SQLException {
		// Values follow the order in which the parameters appear in the SQL, so a name used twice
		// yields two entries.
		Object[] values = NamedParameterUtils.buildValueArray(m_parsedSQL, m_batchParameters[i], null);
		int[] sqlTypes = NamedParameterUtils.buildSqlTypeArray(m_parsedSQL, m_batchParameters[i]);
		// JDBC positions start at 1, hence column + 1.
		for (int column = 0; column < values.length; column++) {
			Object value = values[column];
			// A value given with its own type, such as an SqlParameterValue, keeps that type.
			if (value instanceof SqlParameterValue) {
				StatementCreatorUtils.setParameterValue(statement, column + 1, (SqlParameterValue)value, ((SqlParameterValue)value).getValue());
			} else {
				// sqlTypes holds the source's declared type for each name, or TYPE_UNKNOWN when
				// none is registered.
				StatementCreatorUtils.setParameterValue(statement, column + 1, sqlTypes[column], value);
			}
		}
	}

	@Override
	public int getBatchSize() {
		// One row per source; an empty array gives an empty batch.
		return m_batchParameters.length;
	}

	private final ParsedSql m_parsedSQL;
	private final SqlParameterSource[] m_batchParameters;
}
