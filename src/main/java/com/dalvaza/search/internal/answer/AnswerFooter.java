/*
 * Reads an answer's footer from a flea stream by taking tag and value pairs until tag 0, each
 * known tag filling one public field. Tags 11 and 12 hand the same stream to SearchStats and
 * SlicesInfo, whose constructors stop after their own closing tag 0, so the loop here goes on with
 * the footer's next tag.
 */
package com.dalvaza.search.internal.answer;

import com.dalvaza.flea.FleaInputStream;

import java.io.IOException;

/**
 * The answer's footer. categorySynthesis is not in the stream: the parser sets it from what follows.
 */
public class AnswerFooter {

    public String searchContext;
    public long nmatches;
    public boolean estimated;
    public boolean autocorrected;
    public long nhits;
    public long first;
    public long last;
    public String ellql;
    public String executor;
    public String queryASTJson;
    public SearchStats searchStats;
    public SlicesInfo slicesInfo;
    /**
     * Never set by the constructor; it stays null until a caller assigns it.
     */
    public CategorySynthesis categorySynthesis;

    public AnswerFooter(FleaInputStream in) throws IOException {
        for (int tag = in.readCodedTag(); tag != 0; tag = in.readCodedTag()) {
            switch (tag) {
            case 1: searchContext = in.readStringField(); break;
            case 2: nmatches = in.readLongField(); break;
            case 3: estimated = in.readBooleanField(); break;
            case 4: autocorrected = in.readBooleanField(); break;
            case 5: nhits = in.readLongField(); break;
            case 6: first = in.readLongField(); break;
            case 7: last = in.readLongField(); break;
            case 8: ellql = in.readStringField(); break;
            case 9: executor = in.readStringField(); break;
            case 10: queryASTJson = in.readStringField(); break;
            case 11: searchStats = new SearchStats(in); break;
            case 12: slicesInfo = new SlicesInfo(in); break;
            // Throwing here leaves the stream just past the unknown tag and before its value, so
            // the footer cannot be read further.
            default: throw new IOException("Unknown tag " + tag + " in AnswerFooter");
            }
        }
    }
}
