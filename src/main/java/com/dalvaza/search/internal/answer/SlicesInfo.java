/*
 * Reads a list of slices: each tag 1 builds a SliceInfo from the same stream and appends it in
 * stream order until tag 0, and no tag 1 leaves the list empty.
 */
package com.dalvaza.search.internal.answer;

import com.dalvaza.flea.FleaInputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The state of each slice that served the query.
 */
public class SlicesInfo {

    public List<SliceInfo> sliceInfos = new ArrayList<SliceInfo>();

    public SlicesInfo(FleaInputStream in) throws IOException {
        for (int tag = in.readCodedTag(); tag != 0; tag = in.readCodedTag()) {
            switch (tag) {
            case 1: sliceInfos.add(new SliceInfo(in)); break;
            default: throw new IOException("Unknown tag " + tag + " in SlicesInfo");
            }
        }
    }
}
