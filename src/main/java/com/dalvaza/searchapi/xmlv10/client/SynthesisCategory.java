/*
 * Declares read access to one category of the synthesis; getCategories gives the child categories,
 * so callers such as ExpandExample.print walk the tree by recursing on it.
 */
package com.dalvaza.searchapi.xmlv10.client;

import java.util.List;

/**
 * A category of the synthesis, with its child categories.
 */
public interface SynthesisCategory {

    /**
     * The answer package's SynthesisCategory carries its state as a plain int, not as this enum.
     */
    public enum State { DISPLAYED, REFINED, EXCLUDED }

    public long getGlobalCount();

    public State getState();

    public long getScore();

    public long getCount();

    public String getTitle();

    public List<SynthesisCategory> getCategories();

    public int getDimension();

    public String getData();

    public String getPath();

    public long getNbClippedChildren();

    public long getLongAggregationValue(int idx) throws SearchClientException;

    public double getDoubleAggregationValue(int idx) throws SearchClientException;

    public String getStringAggregationValue(int idx) throws SearchClientException;
}
