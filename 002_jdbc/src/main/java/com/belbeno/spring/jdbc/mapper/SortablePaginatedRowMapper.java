/*
 * Paged row mapper that also resolves sort property names to columns from a fixed set of mappings.
 * Names are matched case-insensitively first, then loosely with hyphens, underscores and dots
 * ignored.
 */
package com.belbeno.spring.jdbc.mapper;

import com.belbeno.spring.jdbc.mapper.column.ColumnMapping;
import com.belbeno.spring.jdbc.mapper.column.IColumnMapper;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public abstract class SortablePaginatedRowMapper<T> extends PaginatedRowMapper<T> implements IColumnMapper {
    private static final Pattern LOOSE_MATCH_PATTERN = Pattern.compile("[-_\\.]");

    /**
     * Keyed by lower-cased property name, so two mappings differing only in case keep the later
     * one.
     */
    private Map<String, ColumnMapping> m_mappings = new HashMap<>();

    public SortablePaginatedRowMapper(ColumnMapping... mappings){
        for (ColumnMapping mapping : mappings){
            m_mappings.put(mapping.getPropertyName().toLowerCase(), mapping);
        }
    }

    public static ColumnMappingBuilder map(String propertyName){
        return new ColumnMappingBuilder(propertyName);
    }

    @Override
    public ColumnMapping getColumnMapping(String property) {
        ColumnMapping mapping = m_mappings.get(property.toLowerCase());
        // Example: "first-name" misses a key "first_name", but both sanitise to "firstname" in the
        // loose match.
        if (mapping == null){
            mapping = getColumnMappingLooseMatch(property);
        }
        return mapping;
    }

    private ColumnMapping getColumnMappingLooseMatch(String property) {
        // HashMap order is unspecified, so if several mappings sanitise alike, any one of them may
        // be returned; null means no match.
        for (ColumnMapping mapping : m_mappings.values()){
            String sanitisedPropertyName = LOOSE_MATCH_PATTERN.matcher(mapping.getPropertyName().toLowerCase()).replaceAll("");
            String sanitisedProperty = LOOSE_MATCH_PATTERN.matcher(property.toLowerCase()).replaceAll("");
            if (sanitisedPropertyName.equals(sanitisedProperty)){
                return mapping;
            }
        }
        return null;
    }


    /**
     * Fluent builder for a ColumnMapping, made through map(...), with caseInsensitive defaulting
     * to false.
     */
    public static class ColumnMappingBuilder {
        private String m_propertyName;
        private boolean m_caseInsensitive = false;

        public ColumnMappingBuilder(String propertyName) {
            m_propertyName = propertyName;
        }

        public ColumnMappingBuilder caseInsensitive(){
            m_caseInsensitive = true;
            return this;
        }

        public ColumnMapping to(String columnName){
            return new ColumnMapping(m_propertyName, columnName, m_caseInsensitive);
        }

    }
}
