/*
 * Reads an expand error's code and three messages from tag and value pairs until tag 0; absent
 * fields stay 0 or null.
 */
package com.dalvaza.search.internal.answer;

import com.dalvaza.flea.FleaInputStream;

import java.io.IOException;

/**
 * An error that the server reports inside an expand answer.
 */
public class ExpandError {

    public int code;
    public String genericMessage;
    public String contextMessage;
    public String additionalMessage;

    public ExpandError(FleaInputStream in) throws IOException {
        for (int tag = in.readCodedTag(); tag != 0; tag = in.readCodedTag()) {
            switch (tag) {
            // The code is decoded as a varint long and cast to int, so only its low 32 bits are
            // kept.
            case 1: code = in.readIntField(); break;
            case 2: genericMessage = in.readStringField(); break;
            case 3: contextMessage = in.readStringField(); break;
            case 4: additionalMessage = in.readStringField(); break;
            default: throw new IOException("Unknown tag " + tag + " in ExpandError");
            }
        }
    }
}
