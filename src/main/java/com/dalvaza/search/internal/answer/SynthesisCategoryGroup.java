/*
 * Reads a synthesis group from tag and value pairs until tag 0. Scalar tags set fields and list
 * tags append in stream order. Tags 13, 14 and 16 hand the stream to nested readers that stop at
 * their own tag 0. Each tag 16 category goes straight to link, which relies on a lastAtDepth stack
 * local to this constructor, so categories must arrive in pre-order.
 */
package com.dalvaza.search.internal.answer;

import com.dalvaza.flea.FleaInputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A synthesis group. Its categories come flat, in pre-order, each with its depth (0 at the top);
 * they are linked here into a tree without recursion, from firstCategory through firstChild and
 * nextSibling. multidimData names the dimensions of a multi-dimension facet and stays null when
 * the group has none.
 */
public class SynthesisCategoryGroup {

    public String id;
    public String root;
    public long count;
    public long glob;
    public long nbClippedCategories;
    public long totalClippedCategories;
    public int refinementPolicy;
    public int type;
    public boolean refinable;
    public long[] longAggregationValues;
    public double[] doubleAggregationValues;
    public List<String> stringAggregationValues = new ArrayList<String>();
    public List<SynthesisCategoryGroupInfo> infos = new ArrayList<SynthesisCategoryGroupInfo>();
    public List<SynthesisAggregationFunction> aggregationFunctions = new ArrayList<SynthesisAggregationFunction>();
    public List<String> multidimData;
    public SynthesisCategory firstCategory;

    public SynthesisCategoryGroup(FleaInputStream in) throws IOException {
        // the last category seen at each depth, from depth 0 down to the previous category's
        List<SynthesisCategory> lastAtDepth = new ArrayList<SynthesisCategory>();
        for (int tag = in.readCodedTag(); tag != 0; tag = in.readCodedTag()) {
            switch (tag) {
            case 1: id = in.readStringField(); break;
            case 2: root = in.readStringField(); break;
            case 3: count = in.readLongField(); break;
            case 4: glob = in.readLongField(); break;
            case 5: nbClippedCategories = in.readLongField(); break;
            case 6: totalClippedCategories = in.readLongField(); break;
            case 7: refinementPolicy = in.readIntField(); break;
            case 8: type = in.readIntField(); break;
            case 9: refinable = in.readBooleanField(); break;
            case 10: longAggregationValues = in.readLongarrayField(); break;
            case 11: doubleAggregationValues = in.readDoublearrayField(); break;
            case 12: stringAggregationValues.add(in.readStringField()); break;
            case 13: infos.add(new SynthesisCategoryGroupInfo(in)); break;
            case 14: aggregationFunctions.add(new SynthesisAggregationFunction(in)); break;
            case 15:
                if (multidimData == null) {
                    multidimData = new ArrayList<String>();
                }
                multidimData.add(in.readStringField());
                break;
            case 16: link(new SynthesisCategory(in), lastAtDepth); break;
            default: throw new IOException("Unknown tag " + tag + " in SynthesisCategoryGroup");
            }
        }
    }

    /**
     * Attaches a category using lastAtDepth, whose size after each call is the linked category's
     * depth plus one. For depths 0, 1, 0 (science, physics, arts): science finds size 0 and
     * becomes firstCategory, giving [science]. Physics finds size 1 and becomes science's
     * firstChild, giving [science, physics]. Arts finds size 2 and becomes science's nextSibling,
     * and the stack is cut to [] before arts is pushed.
     */
    private void link(SynthesisCategory category, List<SynthesisCategory> lastAtDepth) throws IOException {
        int depth = category.depth;
        // A category may go at most one level deeper than the previous one; a jump such as 0 then
        // 2 has no parent to hang from, so it throws IOException.
        if (depth > lastAtDepth.size()) {
            throw new IOException("Category " + category.relPath + " at depth " + depth + " skips a level");
        }
        if (depth < lastAtDepth.size()) {
            lastAtDepth.get(depth).nextSibling = category;
            // Drops the replaced sibling and all its descendants, so deeper entries from the old
            // branch cannot receive a later category.
            lastAtDepth.subList(depth, lastAtDepth.size()).clear();
        } else if (depth == 0) {
            firstCategory = category;
        } else {
            lastAtDepth.get(depth - 1).firstChild = category;
        }
        lastAtDepth.add(category);
    }
}
