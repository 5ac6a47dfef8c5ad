package com.dalvaza.searchapi.xmlv10.client;

/**
 * A hit of an answer: its url and its metas by name.
 */
public interface Hit {

    public String getUrl();

    /** The meta's value, or null when the hit has no such meta. */
    public String getMeta(String name);
}
