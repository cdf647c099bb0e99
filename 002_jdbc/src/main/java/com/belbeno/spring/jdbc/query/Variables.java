/*
 * Collects named string values. Each set converts its argument to text and returns this, so calls
 * chain from vars(). The identifier overloads store the id's toString(), and a repeated name
 * overwrites the earlier value because all values live in one HashMap. The private constructor
 * leaves vars() as the only way to create an instance.
 */
package com.belbeno.spring.jdbc.query;

import com.google.common.base.Joiner;
import com.belbeno.contracts.Contracts;
import com.belbeno.model.identity.IIdentifiable;
import com.belbeno.model.identity.typesafe.TypeSafeID;
import com.belbeno.model.identity.typesafe.TypeSafeStringID;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class Variables {
    private Map<String, String> m_values = new HashMap<>();

    public static Variables vars() {
        return new Variables();
    }

    /**
     * Returns the map's live entry view, so it reflects later set calls.
     */
    public Set<Map.Entry<String, String>> entries() {
        return m_values.entrySet();
    }

    public Variables set(String name, TypeSafeID<?> value) {
        m_values.put(Contracts.nonNullValue(name, "name"),
            Contracts.nonNullValue(value, "value").getID().toString());
        return this;
    }

    public Variables set(String name, IIdentifiable<?> value) {
        set(Contracts.nonNullValue(name, "name"), Contracts.nonNullValue(value, "identifiable").getID().toString());
        return this;
    }

    public <T> Variables set(String name, T value) {
        m_values.put(Contracts.nonNullValue(name, "name"), Contracts.nonNullValue(value, "value").toString());
        return this;
    }

    public Variables set(String name, String value) {
        m_values.put(Contracts.nonNullValue(name, "name"), Contracts.nonNullValue(value, "value"));
        return this;
    }

    public Variables set(String name, Collection<?> values) {
        if (values != null && !values.isEmpty()) {
            Collection<?> variableValues = values;
            Object firstValue = variableValues.iterator().next();
            // Only the first element decides the format: the strings O'Neil and Bob become
            // 'O''Neil','Bob', while the numbers 1, 2, 3 join as 1,2,3 without quotes.
            if (firstValue instanceof TypeSafeStringID || firstValue instanceof String) {
                Collection<String> stringValues = new ArrayList<>(values.size());
                for (Object value : values) {
                    // Quote as SQL string literals, doubling embedded quotes
                    stringValues.add("'" + String.valueOf(value).replace("'", "''") + "'");
                }
                variableValues = stringValues;
            }
            m_values.put(name, Joiner.on(',').join(variableValues));
            return this;
        }
        // A null or empty collection stores nothing and throws IllegalArgumentException.
        throw new IllegalArgumentException("The variable identifiers cannot be null or empty.");
    }

    private Variables() {
    }
}
