/*
 * Routes result rows to objects already in memory, matched by key. The objects are indexed by ID
 * and each row's key is mapped. When the key names a known object, a fresh IntoObjectExtractor
 * from the factory fills that object from the row. Rows with unknown keys are skipped, and the
 * return value is always null.
 */
package com.belbeno.spring.jdbc.extractor;

import com.belbeno.contracts.Contracts;
import com.belbeno.model.identity.IIdentifiable;
import com.belbeno.model.identity.IIdentifier;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowMapper;

public class IntoObjectsExtractor<I extends IIdentifiable<K>, K extends IIdentifier> implements ResultSetExtractor<Void>
{
	/**
	 * Builds the per-row extractor bound to one target object.
	 */
	public interface IIntoObjectExtractorFactory<T>
	{
		IntoObjectExtractor<T> newInstance(T object);
	}
	
	public IntoObjectsExtractor(Iterable<I> objects, RowMapper<K> keyMapper, IIntoObjectExtractorFactory<I> extractorFactory)
	{
		m_keyMapper = Contracts.nonNullValue(keyMapper, "key mapper");
		m_extractorFactory = Contracts.nonNullValue(extractorFactory, "extractor");
		m_mappedObjects = new HashMap<>();
		// Later objects with an equal ID replace earlier ones in the index.
		objects.forEach(object -> m_mappedObjects.put(object.getID(), object));
	}
	
	@Override
	public Void extractData(ResultSet resultSet) throws SQLException, DataAccessException
	{
		int rowNum = 0;
		while (resultSet.next())
		{
			if (rowNum == 0)
			{
				recordResultColumnNames(resultSet.getMetaData());
			}
			// rowNum counts every row read, matched or not. For example, three rows where only the
			// second matches still give the key mapper 0, 1 and 2.
			I mappedObject = m_mappedObjects.get(m_keyMapper.mapRow(resultSet, rowNum++));
			if (mappedObject != null)
			{
				// A new extractor is created for each matching row, so extractors keep no state
				// between rows. It learns the column layout before it reads the row.
				IntoObjectExtractor<I> extractor = m_extractorFactory.newInstance(mappedObject);
				extractor.recordResultColumnNames(resultSet.getMetaData());
				extractor.extractDataFromRow(resultSet);
			}
		}
		return null;
	}
	
	/**
	 * Called once before the first row. It is empty here and separate from each per-row
	 * extractor's own hook.
	 */
	protected void recordResultColumnNames(ResultSetMetaData metadata) throws SQLException
	{
	}
	
	private final Map<K, I> m_mappedObjects;
	private final RowMapper<K> m_keyMapper;
	private final IIntoObjectExtractorFactory<I> m_extractorFactory;
}
