/*
 * Holds a facet's id and dimension list as given, with getDimensions returning the very list
 * passed to the constructor.
 */
package com.dalvaza.searchapi.client.results;

import java.util.List;

public class MultiDimensionFacetImpl implements MultiDimensionFacet {

    private final String id;
    private final List<String> dimensions;

    public MultiDimensionFacetImpl(String id, List<String> dimensions) {
        this.id = id;
        this.dimensions = dimensions;
    }

    public String getId() {
        return id;
    }

    public List<String> getDimensions() {
        return dimensions;
    }
}
