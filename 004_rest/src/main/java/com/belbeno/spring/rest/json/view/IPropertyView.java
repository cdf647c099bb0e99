package com.belbeno.spring.rest.json.view;

/**
 * Represents a named property profile used to serialize a view of a certain type as indicated by
 * the Jackson {@link JsonView} annotation.  The name is what the REST client specifies to
 * expose that view of the type.
 */
public interface IPropertyView
{
    /**
     * Retrieves the name of the property profile.  Should have semantic meaning such as <code>base</code>
     * or <code>detail</code>.
     * @return The name of the property profile.
     */
    String getName();
}
