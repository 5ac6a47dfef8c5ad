package com.dalvaza.searchapi.xmlv10.client;

/**
 * A group's info, as a key and its value.
 */
public interface SynthesisCategoryGroupInfo {

    public String getKey();

    public String getValue();
}
