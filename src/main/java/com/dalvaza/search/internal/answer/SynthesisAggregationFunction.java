/*
 * Reads one aggregation function's id, field, function name and value type code from tag and value
 * pairs until tag 0.
 */
package com.dalvaza.search.internal.answer;

import com.dalvaza.flea.FleaInputStream;

import java.io.IOException;

/**
 * An aggregation function of a group; valueType is 0 int, 1 float, 2 string.
 */
public class SynthesisAggregationFunction {

    public String id;
    public String field;
    public String functionName;
    public int valueType;

    public SynthesisAggregationFunction(FleaInputStream in) throws IOException {
        for (int tag = in.readCodedTag(); tag != 0; tag = in.readCodedTag()) {
            switch (tag) {
            case 1: id = in.readStringField(); break;
            case 2: field = in.readStringField(); break;
            case 3: functionName = in.readStringField(); break;
            // Kept as the raw code; an absent tag leaves it 0, which the code list above reads as
            // int.
            case 4: valueType = in.readIntField(); break;
            default: throw new IOException("Unknown tag " + tag + " in SynthesisAggregationFunction");
            }
        }
    }
}
