package com.dalvaza.searchapi.client.results;

import java.util.List;

/**
 * A synthesis group seen as a multi-dimension facet: its id and the names of its dimensions.
 */
public interface MultiDimensionFacet {

    public String getId();

    public List<String> getDimensions();
}
