/*
 * Attaches query rows to objects already in memory. Each given object is indexed by its ID. For
 * every row, one mapper reads the owning ID, another builds an associated value, and the handler
 * receives the owner with that value. Both mappers record the column layout once, on the first
 * row, through the base class hook.
 */
package com.belbeno.spring.jdbc.extractor;

import com.belbeno.contracts.Contracts;
import com.belbeno.model.identity.IIdentifiable;
import com.belbeno.model.identity.IIdentifier;
import com.belbeno.spring.jdbc.mapper.BaseRowMapper;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class IdentifiableAssociatedObjectExtractor<T, I extends IIdentifiable<K>, K extends IIdentifier> extends IntoObjectExtractor<Iterable<I>>
{
	@FunctionalInterface
	public interface IIdentifiableRowHandler<T, I extends IIdentifiable<K>, K extends IIdentifier>
	{
		void handle(I identifiable, T object);
	}
	
	public IdentifiableAssociatedObjectExtractor(Iterable<I> objects, BaseRowMapper<K> idRowMapper, BaseRowMapper<T> objectRowMapper, IIdentifiableRowHandler<T, I, K> rowHandler)
	{
		super(objects);
		m_rowHandler = Contracts.nonNullValue(rowHandler, "consumer");
		m_idRowMapper = Contracts.nonNullValue(idRowMapper, "id mapper");
		m_objectRowMapper = Contracts.nonNullValue(objectRowMapper, "object mapper");
		m_objects = new HashMap<>();
		// Indexes through the inherited m_object, which super(objects) has just set. A later
		// object with the same ID replaces an earlier one.
		m_object.forEach(object -> m_objects.put(object.getID(), object));
	}
	
	@Override
	protected void recordResultColumnNames(ResultSetMetaData metadata) throws SQLException
	{
		super.recordResultColumnNames(metadata);
		m_idRowMapper.recordResultColumnNames(metadata);
		m_objectRowMapper.recordResultColumnNames(metadata);
	}

	@Override
	protected void extractDataFromRow(ResultSet resultSet) throws SQLException
	{
		// Both mappers get row number 1 whatever the actual row is. When the row's ID matches no
		// given object, Map.get yields null and the handler receives a null owner.
		K id = m_idRowMapper.mapRow(resultSet, 1);
		T object = m_objectRowMapper.mapRow(resultSet, 1);
		m_rowHandler.handle(m_objects.get(id), object);
	}
	
	private Map<K, I> m_objects;
	private BaseRowMapper<K> m_idRowMapper;
	private BaseRowMapper<T> m_objectRowMapper;
	private IIdentifiableRowHandler<T, I, K> m_rowHandler;
}
