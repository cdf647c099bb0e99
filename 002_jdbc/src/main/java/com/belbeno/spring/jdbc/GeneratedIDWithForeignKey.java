/*
 * Adds a foreign key of any type to the key–object pair. The foreign key is stored unchecked, so
 * it may be null. Equality and hashing combine it with the parent's two fields.
 */
package com.belbeno.spring.jdbc;

import com.belbeno.model.identity.IIdentifier;

import java.util.Objects;

public class GeneratedIDWithForeignKey<K extends IIdentifier, F, T> extends GeneratedID<K, T>
{
	public GeneratedIDWithForeignKey(K primaryKey, F foreignKey, T object)
	{
		super(primaryKey, object);
		m_foreignKey = foreignKey;
	}
	
	public F getForeignKey()
	{
		return m_foreignKey;
	}
	
	@Override
	public int hashCode()
	{
		return Objects.hash(super.hashCode(), m_foreignKey);
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (obj == this) return true;
		// The other side must also be this subclass. The parent's equals then compares the primary
		// key and the object.
		if (obj instanceof GeneratedIDWithForeignKey<?, ?, ?>)
		{
			GeneratedIDWithForeignKey<K, F, T> other = (GeneratedIDWithForeignKey<K, F, T>)obj;
			return super.equals(other)
				&& Objects.equals(m_foreignKey, other.m_foreignKey);
		}
		return false;
	}
	
	private F m_foreignKey;
}
