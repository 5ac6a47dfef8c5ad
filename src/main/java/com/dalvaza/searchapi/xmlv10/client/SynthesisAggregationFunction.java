package com.dalvaza.searchapi.xmlv10.client;

/**
 * An aggregation function of a group. getIdx is its position among the group's functions of the
 * same value type, which indexes the aggregation values of that type.
 */
public interface SynthesisAggregationFunction {

    public enum ValueType { INT, FLOAT, STRING }

    public String getField();

    public String getFunctionName();

    public String getId();

    public ValueType getValueType();

    public int getIdx();
}
