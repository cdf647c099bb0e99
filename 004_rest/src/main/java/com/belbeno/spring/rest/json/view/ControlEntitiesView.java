package com.belbeno.spring.rest.json.view;

/**
 * Specifies a property view that includes hypermedia controls.
 */
public class ControlEntitiesView
    implements IPropertyView
{
    @Override
    public String getName()
    {
        // Clients select this view by this name. The lookup ignores case.
        return "_controls";
    }
}
