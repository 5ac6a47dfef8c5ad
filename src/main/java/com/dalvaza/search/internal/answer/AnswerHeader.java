package com.dalvaza.search.internal.answer;

import com.dalvaza.flea.FleaInputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The answer's header: metaMapping turns a hit's meta number into the meta's name.
 */
public class AnswerHeader {

    public List<String> metaMapping = new ArrayList<String>();

    public AnswerHeader(FleaInputStream in) throws IOException {
        for (int tag = in.readCodedTag(); tag != 0; tag = in.readCodedTag()) {
            switch (tag) {
            case 1: metaMapping.add(in.readStringField()); break;
            default: throw new IOException("Unknown tag " + tag + " in AnswerHeader");
            }
        }
    }
}
