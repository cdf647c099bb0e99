package com.belbeno.spring.rest.json.view;

/**
 * Specifies a property view that includes hypermedia links.
 */
public class HypermediaLinksView
    extends ControlEntitiesView
{
    @Override
    public String getName()
    {
        // This view has its own name, so "_controls" does not select it.
        return "_links";
    }
}
