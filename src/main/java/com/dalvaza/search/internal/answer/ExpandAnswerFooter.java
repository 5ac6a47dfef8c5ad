package com.dalvaza.search.internal.answer;

import com.dalvaza.flea.FleaInputStream;

import java.io.IOException;

/**
 * The expand part of the footer: how many paths the answer holds.
 */
public class ExpandAnswerFooter {

    public long pathsNum;

    public ExpandAnswerFooter(FleaInputStream in) throws IOException {
        for (int tag = in.readCodedTag(); tag != 0; tag = in.readCodedTag()) {
            switch (tag) {
            case 1: pathsNum = in.readLongField(); break;
            default: throw new IOException("Unknown tag " + tag + " in ExpandAnswerFooter");
            }
        }
    }
}
