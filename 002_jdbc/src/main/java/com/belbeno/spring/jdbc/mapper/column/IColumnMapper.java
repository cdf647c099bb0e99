package com.belbeno.spring.jdbc.mapper.column;

/**
 * Contract for managing property &lt;&gt; column name mappings.
 */
public interface IColumnMapper {
    /**
     * Returns a {@link ColumnMapping column mapping}.
     *
     * @param propertyName Bean property name.
     * @return The {@link ColumnMapping column mapping} if a mapping is found.
     */
    ColumnMapping getColumnMapping(String propertyName);
}
