/*
 * Template for filling one existing object from a result set. extractData walks every row, calls
 * recordResultColumnNames once before the first row, then calls extractDataFromRow for each row.
 * It returns null because the output goes into m_object.
 */
package com.belbeno.spring.jdbc.extractor;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import org.springframework.jdbc.core.ResultSetExtractor;

public abstract class IntoObjectExtractor<T> implements ResultSetExtractor<Void>
{
	public IntoObjectExtractor(T object)
	{
		m_object = object;
	}
	
	@Override
	public Void extractData(ResultSet resultSet) throws SQLException
	{
		int rowNum = 0;
		while (resultSet.next())
		{
			if (rowNum++ == 0)
			{
				recordResultColumnNames(resultSet.getMetaData());
			}
			extractDataFromRow(resultSet);
		}
		return null;
	}
	
	protected abstract void extractDataFromRow(ResultSet resultSet) throws SQLException;
	
	/**
	 * Empty by default. With no rows it is never called.
	 */
	protected void recordResultColumnNames(ResultSetMetaData metadata) throws SQLException
	{
	}

	protected T m_object;
}
