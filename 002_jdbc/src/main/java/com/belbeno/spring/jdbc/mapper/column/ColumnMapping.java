/*
 * Holds one pairing of a bean property with a column name, plus a flag saying whether the column
 * name should be matched case-insensitively. The constructor routes both names through
 * Contracts.nonNullValue, and the class exposes only getters, with no setters. Equality, hashing
 * and toString all cover the same three fields.
 */
package com.belbeno.spring.jdbc.mapper.column;

import com.belbeno.contracts.Contracts;

import java.util.Objects;

/**
 * Maps a bean property to a database table column name.
 */
public class ColumnMapping {
    private String m_propertyName;
    private String m_columnName;
    private boolean m_caseInsensitive;

    /**
     * Constructor.
     *
     * @param propertyName Bean property name.
     * @param columnName Database table column name.
     * @param caseInsensitive true If the column name is case insensitive.
     */
    public ColumnMapping(String propertyName, String columnName, boolean caseInsensitive) {
        m_propertyName = Contracts.nonNullValue(propertyName, "property name");
        m_columnName = Contracts.nonNullValue(columnName, "column name");
        m_caseInsensitive = caseInsensitive;
    }

    public String getPropertyName() {
        return m_propertyName;
    }

    public String getColumnName() {
        return m_columnName;
    }

    public boolean isCaseInsensitive() {
        return m_caseInsensitive;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal mappings always hash alike.
        // Two mappings that differ only in the flag are distinct keys.
        return Objects.hash(m_propertyName, m_columnName, m_caseInsensitive);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj instanceof ColumnMapping) {
            ColumnMapping other = (ColumnMapping) obj;
            // Objects.equals compares the names without failing on null, and the flag is compared
            // directly.
            return Objects.equals(m_propertyName, other.m_propertyName) &&
                    Objects.equals(m_columnName, other.m_columnName) &&
                    m_caseInsensitive == other.m_caseInsensitive;
        }
        return false;
    }

    @Override
    public String toString() {
        return m_propertyName + " maps to column " + m_columnName + " (case insensitive: " + m_caseInsensitive + ")";
    }
}
