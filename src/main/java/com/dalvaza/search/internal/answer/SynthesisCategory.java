/*
 * Reads one category's fields from tag and value pairs until tag 0. firstChild and nextSibling are
 * never read from the stream; SynthesisCategoryGroup.link sets them afterwards and needs depth to
 * place the category.
 */
package com.dalvaza.search.internal.answer;

import com.dalvaza.flea.FleaInputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A category of a synthesis group. It comes flat with its depth; the group links firstChild and nextSibling.
 */
public class SynthesisCategory {

    /**
     * Defaults to 0 when tag 1 is absent, so such a category is linked as a top-level one.
     */
    public int depth;
    public String relPath;
    public String title;
    public String data;
    public int state;
    public int dimension;
    public long count;
    public long globalCount;
    public long score;
    public long nbClippedChildren;
    /**
     * These arrays stay null when their tags are absent, and a repeated tag 11 or 12 replaces the
     * whole array; the string values instead start as an empty list and grow by one entry per tag
     * 13.
     */
    public long[] longAggregationValues;
    public double[] doubleAggregationValues;
    public List<String> stringAggregationValues = new ArrayList<String>();
    public SynthesisCategory firstChild;
    public SynthesisCategory nextSibling;

    public SynthesisCategory(FleaInputStream in) throws IOException {
        for (int tag = in.readCodedTag(); tag != 0; tag = in.readCodedTag()) {
            switch (tag) {
            case 1: depth = in.readIntField(); break;
            case 2: relPath = in.readStringField(); break;
            case 3: title = in.readStringField(); break;
            case 4: data = in.readStringField(); break;
            case 5: state = in.readIntField(); break;
            case 6: dimension = in.readIntField(); break;
            case 7: count = in.readLongField(); break;
            case 8: globalCount = in.readLongField(); break;
            case 9: score = in.readLongField(); break;
            case 10: nbClippedChildren = in.readLongField(); break;
            case 11: longAggregationValues = in.readLongarrayField(); break;
            case 12: doubleAggregationValues = in.readDoublearrayField(); break;
            case 13: stringAggregationValues.add(in.readStringField()); break;
            default: throw new IOException("Unknown tag " + tag + " in SynthesisCategory");
            }
        }
    }
}
