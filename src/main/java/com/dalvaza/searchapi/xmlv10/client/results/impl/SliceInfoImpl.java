/*
 * Holds one slice's state in plain fields set one by one through setters, with getters that return
 * them as set; unset fields stay null or 0.
 */
package com.dalvaza.searchapi.xmlv10.client.results.impl;

import com.dalvaza.searchapi.xmlv10.client.SliceInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * A slice's state, filled by setters; getCheckpoints returns the live map to fill.
 */
public class SliceInfoImpl implements SliceInfo {

    private String instance;
    private int slice;
    private long internalGeneration;
    private long lastCommit;
    private String lastJobId;
    /**
     * Created once and final, so getCheckpoints returns this same mutable map every time; callers
     * add checkpoint pairs to it directly, and a repeated key keeps only the last value put.
     */
    private final Map<String, String> checkpoints = new HashMap<String, String>();

    public String getInstance() {
        return instance;
    }

    public void setInstance(String instance) {
        this.instance = instance;
    }

    public int getSlice() {
        return slice;
    }

    public void setSlice(int slice) {
        this.slice = slice;
    }

    public long getInternalGeneration() {
        return internalGeneration;
    }

    public void setInternalGeneration(long internalGeneration) {
        this.internalGeneration = internalGeneration;
    }

    public long getLastCommit() {
        return lastCommit;
    }

    public void setLastCommit(long lastCommit) {
        this.lastCommit = lastCommit;
    }

    public String getLastJobId() {
        return lastJobId;
    }

    public void setLastJobId(String lastJobId) {
        this.lastJobId = lastJobId;
    }

    public Map<String, String> getCheckpoints() {
        return checkpoints;
    }
}
