/*
 * Pairs a primary key with an object and bases equality and hashing on both fields together. Two
 * instances are therefore interchangeable as map keys or set members only when both parts match.
 */
package com.belbeno.spring.jdbc;

import com.belbeno.contracts.Contracts;
import com.belbeno.model.identity.IIdentifier;

import java.util.Objects;

public class GeneratedID<I extends IIdentifier, T>
{
	public GeneratedID(I primaryKey, T object)
	{
		m_primaryKey = Contracts.nonNullValue(primaryKey, "primary key");
		m_object = Contracts.nonNullValue(object, "object");
	}
	
	public I getPrimaryKey()
	{
		return m_primaryKey;
	}
	
	public T getObject()
	{
		return m_object;
	}
	
	@Override
	public int hashCode()
	{
		return Objects.hash(m_primaryKey, m_object);
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (obj == this) return true;
		// Accepts any GeneratedID, subclasses included, and compares only the two fields declared
		// here.
		if (obj instanceof GeneratedID<?, ?>)
		{
			GeneratedID<I, T> other = (GeneratedID<I, T>)obj;
			return Objects.equals(m_primaryKey, other.m_primaryKey)
				&& Objects.equals(m_object, other.m_object);
		}
		return false;
	}
	
	private I m_primaryKey;
	private T m_object;
}
