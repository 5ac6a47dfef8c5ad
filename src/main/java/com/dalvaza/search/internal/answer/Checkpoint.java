/*
 * Reads one checkpoint's key and value from tag and value pairs until tag 0; an absent tag leaves
 * its field null, a repeated one keeps the last value, and any other tag throws IOException.
 */
package com.dalvaza.search.internal.answer;

import com.dalvaza.flea.FleaInputStream;

import java.io.IOException;

/**
 * A slice's checkpoint, as a key and its value.
 */
public class Checkpoint {

    public String key;
    public String value;

    public Checkpoint(FleaInputStream in) throws IOException {
        for (int tag = in.readCodedTag(); tag != 0; tag = in.readCodedTag()) {
            switch (tag) {
            case 1: key = in.readStringField(); break;
            case 2: value = in.readStringField(); break;
            default: throw new IOException("Unknown tag " + tag + " in Checkpoint");
            }
        }
    }
}
