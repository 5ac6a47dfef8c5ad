package com.dalvaza.search.internal.answer;

import com.dalvaza.flea.FleaInputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One hit: metaValues holds the value of each meta number in metaIds, in the same order.
 */
public class FullHit {

    public String url;
    public int[] metaIds = new int[0];
    public List<String> metaValues = new ArrayList<String>();

    public FullHit(FleaInputStream in) throws IOException {
        for (int tag = in.readCodedTag(); tag != 0; tag = in.readCodedTag()) {
            switch (tag) {
            case 1: url = in.readStringField(); break;
            case 2: metaIds = in.readIntarrayField(); break;
            case 3: metaValues.add(in.readStringField()); break;
            default: throw new IOException("Unknown tag " + tag + " in FullHit");
            }
        }
    }
}
