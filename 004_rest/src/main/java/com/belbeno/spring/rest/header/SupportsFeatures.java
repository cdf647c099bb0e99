package com.belbeno.spring.rest.header;

import com.belbeno.contracts.Contracts;

/**
 * The features an endpoint can declare in the Supports response header.
 */
public enum SupportsFeatures
{
    VIEW("View"),

    /**
     * The API Supports paging.
     */
    PAGE("Page"),

    /**
     * The API Supports server side sorting.
     */
    SORT("Sort"),

    /**
     * The API Supports a search parameter for targeted querying.
     */
    SEARCH("Search"),

    SELECT("Select");

    /**
     * The capitalised display form, for example "Page" for PAGE.
     */
    public String getName()
    {
        return m_name;
    }

    private String m_name;

    SupportsFeatures(final String name)
    {
        // A null name fails when the enum class is first loaded.
        m_name = Contracts.nonNullValue(name, "feature name");
    }
}
