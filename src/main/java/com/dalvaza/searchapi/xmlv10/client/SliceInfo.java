package com.dalvaza.searchapi.xmlv10.client;

import java.util.Map;

/**
 * The state of one slice that served the query.
 */
public interface SliceInfo {

    public String getInstance();

    public int getSlice();

    public long getInternalGeneration();

    public long getLastCommit();

    public String getLastJobId();

    public Map<String, String> getCheckpoints();
}
