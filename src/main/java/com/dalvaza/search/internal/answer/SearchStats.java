/*
 * Reads a search's statistics from tag and value pairs until tag 0, with tags 1 to 24 filling the
 * fields in their declared order. Status is an int and cache is a boolean byte; every other field
 * is a varint long. A tag absent from the stream leaves its field at 0 or false, so a reader
 * cannot tell a zero counter from one that was not sent. An unknown tag throws IOException.
 * Because AnswerFooter builds this object from the same stream, that exception also ends the read
 * of the enclosing footer.
 */
package com.dalvaza.search.internal.answer;

import com.dalvaza.flea.FleaInputStream;

import java.io.IOException;

/**
 * How the search ran: status is 0 ok, 1 error, 2 timeout, 3 limited; then times, inverted list
 * and category synthesis counters, and whether the answer came from the cache.
 */
public class SearchStats {

    public int status;
    public long queueTime;
    public long queryProcessingElapsedTime;
    public long queryProcessingCPUTime;
    public long queryExecElapsedTime;
    public long queryExecSearcherCPUTime;
    public long queryExecIndexCPUTime;
    public long synthesisAndFullHitsElapsedTime;
    public long synthesisSearcherCPUTime;
    public long synthesisIndexCPUTime;
    public long fullHitsSearcherCPUTime;
    public long fullHitsIndexCPUTime;
    public long totalTime;
    public long ilistsNumber;
    public long ilistsTotalSize;
    public long ilistsUsedSize;
    public long ilistsIOs;
    public long ilistsIOSize;
    public long ilistsCacheHits;
    public long categorySynthesisTotalDidCids;
    public long categorySynthesisUsedDidCids;
    public long categorySynthesisRetrievedCids;
    public long categorySynthesisSelectedCids;
    public boolean cache;

    public SearchStats(FleaInputStream in) throws IOException {
        for (int tag = in.readCodedTag(); tag != 0; tag = in.readCodedTag()) {
            switch (tag) {
            // readIntField casts the decoded long to int, so a value outside int range wraps; the
            // codes 0 to 3 listed above each fit in one varint byte.
            case 1: status = in.readIntField(); break;
            case 2: queueTime = in.readLongField(); break;
            case 3: queryProcessingElapsedTime = in.readLongField(); break;
            case 4: queryProcessingCPUTime = in.readLongField(); break;
            case 5: queryExecElapsedTime = in.readLongField(); break;
            case 6: queryExecSearcherCPUTime = in.readLongField(); break;
            case 7: queryExecIndexCPUTime = in.readLongField(); break;
            case 8: synthesisAndFullHitsElapsedTime = in.readLongField(); break;
            case 9: synthesisSearcherCPUTime = in.readLongField(); break;
            case 10: synthesisIndexCPUTime = in.readLongField(); break;
            case 11: fullHitsSearcherCPUTime = in.readLongField(); break;
            case 12: fullHitsIndexCPUTime = in.readLongField(); break;
            case 13: totalTime = in.readLongField(); break;
            case 14: ilistsNumber = in.readLongField(); break;
            case 15: ilistsTotalSize = in.readLongField(); break;
            case 16: ilistsUsedSize = in.readLongField(); break;
            case 17: ilistsIOs = in.readLongField(); break;
            case 18: ilistsIOSize = in.readLongField(); break;
            case 19: ilistsCacheHits = in.readLongField(); break;
            case 20: categorySynthesisTotalDidCids = in.readLongField(); break;
            case 21: categorySynthesisUsedDidCids = in.readLongField(); break;
            case 22: categorySynthesisRetrievedCids = in.readLongField(); break;
            case 23: categorySynthesisSelectedCids = in.readLongField(); break;
            // Any nonzero byte reads as true.
            case 24: cache = in.readBooleanField(); break;
            // Reaching here leaves the stream just past the unknown tag and before its value, so
            // reading cannot resume.
            default: throw new IOException("Unknown tag " + tag + " in SearchStats");
            }
        }
    }
}
