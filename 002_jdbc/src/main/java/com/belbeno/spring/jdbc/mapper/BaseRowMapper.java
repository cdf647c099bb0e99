/*
 * Abstract Spring RowMapper base that remembers which columns the current result set holds and
 * gives subclasses typed, null-aware column readers. mapRow records the column names from the
 * metadata on the first row, then hands each row to the subclass's processRow, whose readers check
 * that set. A reader asked for a column the result set lacks returns null, or NULL_TIMESTAMP,
 * instead of throwing.
 */
package com.belbeno.spring.jdbc.mapper;

import java.sql.Array;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public abstract class BaseRowMapper<T> extends ExtractableRowMapper<T> {
	/**
	 * Value getTimeStamp returns in place of a millisecond time when the column is absent or SQL
	 * NULL.
	 */
	protected static final long NULL_TIMESTAMP = -1;

	/**
	 * Holds names exactly as the metadata reports them, so lookups are exact and case-sensitive;
	 * it belongs to this instance and is shared by every row it maps.
	 */
	protected Set<String> m_resultSetColumns = new HashSet<String>();

	//capture all column names for current result set, replacing those of an earlier one
	public void recordResultColumnNames(ResultSetMetaData metadata) throws SQLException {
		m_resultSetColumns.clear();
		int count = metadata.getColumnCount();
		for (int colNum = 1; colNum <= count; colNum++) {
			m_resultSetColumns.add(metadata.getColumnName(colNum));
		}
	}

	public T mapRow(ResultSet rs, int i) throws SQLException {
		// Only row 0 refreshes the column set and later rows reuse it, so a mapper reused for
		// another query is reset when that query's first row arrives.
		if (i == 0) {
			recordResultColumnNames(rs.getMetaData());
		}
		return processRow(rs);
	}

	protected abstract T processRow(ResultSet rs) throws SQLException;

	/**
	 * Example: for a NULL column getTimestamp gives null and wasNull is true, so -1 is returned
	 * before t is dereferenced.
	 */
	protected long getTimeStamp(ResultSet rs, String column) throws SQLException {
		if (!m_resultSetColumns.contains(column)) {
			return NULL_TIMESTAMP;
		}
		Timestamp t = rs.getTimestamp(column);
		return rs.wasNull() ? NULL_TIMESTAMP : t.getTime();
	}

	protected String getString(ResultSet rs, String column) throws SQLException {
		return m_resultSetColumns.contains(column) ? rs.getString(column) : null;
	}

	protected Boolean getBoolean(ResultSet rs, String column) throws SQLException {
		if (!m_resultSetColumns.contains(column)) {
			return null;
		}
		// The primitive getters return false, 0 or 0.0 for SQL NULL, so wasNull must be read right
		// after them to tell a stored zero from NULL; the readers below follow the same pattern.
		boolean b = rs.getBoolean(column);
		return rs.wasNull() ? null : b;
	}

	protected Long getLong(ResultSet rs, String column) throws SQLException {
		if (!m_resultSetColumns.contains(column)) {
			return null;
		}
		long l = rs.getLong(column);
		return rs.wasNull() ? null : l;
	}

	protected Double getDouble(ResultSet rs, String column) throws SQLException {
		if (!m_resultSetColumns.contains(column)) {
			return null;
		}
		double d = rs.getDouble(column);
		return rs.wasNull() ? null : d;
	}

	protected Integer getInt(ResultSet rs, String column) throws SQLException {
		if (!m_resultSetColumns.contains(column)) {
			return null;
		}
		int i = rs.getInt(column);
		return rs.wasNull() ? null : i;
	}

	protected Float getFloat(ResultSet rs, String column) throws SQLException {
		if (!m_resultSetColumns.contains(column)) {
			return null;
		}
		float f = rs.getFloat(column);
		return rs.wasNull() ? null : f;
	}

	protected Date getDate(ResultSet rs, String column) throws SQLException {
		if (!m_resultSetColumns.contains(column)) {
			return null;
		}
		// getTimestamp itself returns null for SQL NULL, so the date and time readers test for
		// null instead of calling wasNull.
		Timestamp t = rs.getTimestamp(column);
		return t == null ? null : new Date(t.getTime());
	}

	protected LocalDate getLocalDate(ResultSet rs, String column) throws SQLException {
		if (!m_resultSetColumns.contains(column)) {
			return null;
		}
		Timestamp t = rs.getTimestamp(column);
		return t == null ? null : t.toLocalDateTime().toLocalDate();
	}

	protected LocalDateTime getLocalDateTime(ResultSet rs, String column) throws SQLException {
		if (!m_resultSetColumns.contains(column)) {
			return null;
		}
		Timestamp t = rs.getTimestamp(column);
		return t == null ? null : t.toLocalDateTime();
	}

	protected Instant getInstant(ResultSet rs, String column) throws SQLException {
		if (!m_resultSetColumns.contains(column)) {
			return null;
		}
		Timestamp t = rs.getTimestamp(column);
		return t == null ? null : t.toInstant();
	}

	protected Array getArray(ResultSet rs, String column) throws SQLException {
		if (!m_resultSetColumns.contains(column)) {
			return null;
		}
		return rs.getArray(column);
	}
}
