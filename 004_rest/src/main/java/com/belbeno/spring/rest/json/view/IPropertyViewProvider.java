package com.belbeno.spring.rest.json.view;

import java.util.Collection;

/**
 * Retrieves the views supported for the type with which this provider implementation is associated.
 */
public interface IPropertyViewProvider
{
    /**
     * Retrieves the supported views for this type.
     * @return The views.
     */
    Collection<IPropertyView> getViews();

    /**
     * Retrieves the first view with the specified <code>name</code> or <code>null</code>
     * if no such view exists.  The search is done using a case-insensitive matching against
     * the {@link IPropertyView#getName()} values.
     *
     * @param name The name of the view to retrieve.
     * @return Generally a non-null {@link IPropertyView} instance, or <code>null</code>
     * if no such view exists.
     */
    default IPropertyView getView(String name)
    {
        // A null or empty name means no view was requested. It returns null rather than matching a
        // view whose name is empty.
        if (name == null || name.isEmpty())
        {
            return null;
        }

        for (IPropertyView view : getViews())
        {
            // When names differ only by case, the first view in getViews() order wins. Every view
            // must return a non-null name.
            if (view.getName().equalsIgnoreCase(name))
            {
                return view;
            }
        }

        return null;
    }
}
