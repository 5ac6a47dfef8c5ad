/*
 * Declares read access to a synthesis group: its counts, its top-level categories, infos,
 * aggregation functions, and aggregation values by index.
 */
package com.dalvaza.searchapi.xmlv10.client;

import com.dalvaza.searchapi.client.results.MultiDimensionFacet;

import java.util.List;

/**
 * A group of the category synthesis, with its top-level categories.
 */
public interface SynthesisCategoryGroup {

    public String getId();

    public String getRoot();

    public long getCount();

    public long getGlob();

    public long getNbClippedCategories();

    /**
     * Refinement policy and type are strings here, while the answer package reads them as int
     * codes; CategoryGroupImpl names those codes.
     */
    public String getRefinementPolicy();

    public long getTotalClippedCategories();

    public String getType();

    public boolean isRefinable();

    public List<SynthesisCategory> getCategories();

    public List<SynthesisCategoryGroupInfo> getSynthesisCategoryGroupInfos();

    public List<SynthesisAggregationFunction> getAggregationFunctions();

    public long getLongAggregationValue(int idx) throws SearchClientException;

    public double getDoubleAggregationValue(int idx) throws SearchClientException;

    public String getStringAggregationValue(int idx) throws SearchClientException;

    public MultiDimensionFacet asMultiDimensionFacet() throws IllegalStateException;
}
