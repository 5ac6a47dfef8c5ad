/*
 * Reads one slice's state from tag and value pairs until tag 0. Tag 6 may repeat: each occurrence
 * hands the stream to Checkpoint, which stops at its own tag 0. The result is appended in stream
 * order, so checkpoints keep duplicates.
 */
package com.dalvaza.search.internal.answer;

import com.dalvaza.flea.FleaInputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One slice: where it runs, its generation, its last commit and job, and its checkpoints.
 */
public class SliceInfo {

    public String instance;
    public int slice;
    public long internalGeneration;
    public long lastCommit;
    public String lastJobId;
    /**
     * Starts empty, so a slice with no checkpoints gives an empty list, not null.
     */
    public List<Checkpoint> checkpoints = new ArrayList<Checkpoint>();

    public SliceInfo(FleaInputStream in) throws IOException {
        for (int tag = in.readCodedTag(); tag != 0; tag = in.readCodedTag()) {
            switch (tag) {
            case 1: instance = in.readStringField(); break;
            case 2: slice = in.readIntField(); break;
            case 3: internalGeneration = in.readLongField(); break;
            case 4: lastCommit = in.readLongField(); break;
            case 5: lastJobId = in.readStringField(); break;
            case 6: checkpoints.add(new Checkpoint(in)); break;
            default: throw new IOException("Unknown tag " + tag + " in SliceInfo");
            }
        }
    }
}
