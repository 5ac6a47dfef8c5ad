package com.dalvaza.searchapi.xmlv10.client;

import java.util.HashMap;
import java.util.Map;

/**
 * The parameters of a search query, by name.
 */
public class SearchQuery {

    private final Map<String, String> parameters = new HashMap<String, String>();

    public void setParameter(String name, String value) {
        parameters.put(name, value);
    }

    /** The parameter's value, or null when it is not set. */
    public String getParameterValue(String name) {
        return parameters.get(name);
    }
}
