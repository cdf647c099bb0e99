/*
 * Row mapper for paged queries that also reads the total match count from the first row.
 */
package com.belbeno.spring.jdbc.mapper;

import java.sql.ResultSet;
import java.sql.SQLException;

public abstract class PaginatedRowMapper<T> extends BaseRowMapper<T> {
	private static final String TOTAL_COUNT_COLUMN = "total_count";

	// total row count
	private Integer m_totalCount = 0;

	public int getTotalPaginationCount() {
		// getInt returns null if total_count is absent or NULL; before any row is mapped the count
		// stays at its initial 0.
		if (m_totalCount == null) {
			throw new IllegalStateException("The row mapper was unable to record the total pagination count against "
					+ "the query. Verify query returns total count as column " + TOTAL_COUNT_COLUMN);
		}
		return m_totalCount;
	}

	public T mapRow(ResultSet rs, int i) throws SQLException {
		// The count is read only from row 0, after the column set is filled, since getInt depends
		// on that set.
		if (i == 0) {
			recordResultColumnNames(rs.getMetaData());
			m_totalCount = getInt(rs, TOTAL_COUNT_COLUMN);
		}

		return processRow(rs);
	}
}
