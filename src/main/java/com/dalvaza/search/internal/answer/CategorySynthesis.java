package com.dalvaza.search.internal.answer;

import com.dalvaza.flea.FleaInputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The category synthesis that may follow an answer's footer: its groups, each of which links its
 * flat, depth-tagged categories into a tree as it is read.
 */
public class CategorySynthesis {

    public List<SynthesisCategoryGroup> categorySynthesis = new ArrayList<SynthesisCategoryGroup>();

    public static CategorySynthesis deserializeDerecursive(FleaInputStream in) throws IOException {
        CategorySynthesis synthesis = new CategorySynthesis();
        for (int tag = in.readCodedTag(); tag != 0; tag = in.readCodedTag()) {
            switch (tag) {
            case 1: synthesis.categorySynthesis.add(new SynthesisCategoryGroup(in)); break;
            default: throw new IOException("Unknown tag " + tag + " in CategorySynthesis");
            }
        }
        return synthesis;
    }
}
