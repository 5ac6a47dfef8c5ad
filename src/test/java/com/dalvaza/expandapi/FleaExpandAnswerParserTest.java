/*
 * Tests FleaExpandAnswerParser by writing whole answers into an in-memory buffer with
 * FleaOutputStream and reading them back. Every answer follows the same order: a header of meta
 * names closed by a tag 0, records each led by a continuation byte and ended by raw(0), a footer
 * object and a second object, then a synthesis flag byte with optional groups. Each test builds
 * its answer on the shared field out, which starts empty because JUnit creates a new instance for
 * every test method. It then reads the answer either by collecting (streaming=false, expand=true)
 * or by streaming into a Recorder.
 */
package com.dalvaza.expandapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalvaza.expandapi.FleaExpandAnswerParser.ExpandProcessor;
import com.dalvaza.expandapi.FleaExpandAnswerParser.ExpandWithSynthesisProcessor;
import com.dalvaza.expandapi.FleaExpandAnswerParser.Path;
import com.dalvaza.flea.FleaOutputStream;
import com.dalvaza.search.internal.answer.ExpandError;
import com.dalvaza.searchapi.xmlv10.client.Hit;
import com.dalvaza.searchapi.xmlv10.client.SearchClientException;
import com.dalvaza.searchapi.xmlv10.client.SearchQuery;
import com.dalvaza.searchapi.xmlv10.client.SliceInfo;
import com.dalvaza.searchapi.xmlv10.client.SynthesisAggregationFunction;
import com.dalvaza.searchapi.xmlv10.client.SynthesisCategory;
import com.dalvaza.searchapi.xmlv10.client.SynthesisCategoryGroup;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class FleaExpandAnswerParserTest {

    /**
     * Receives every byte written through out; rejectsBadAnswers calls reset() on it to write a
     * second and third answer in one test.
     */
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final FleaOutputStream out = new FleaOutputStream(bytes);

    /**
     * Either argument may be null; the tests use null to leave a parameter effectively unset.
     */
    private static SearchQuery query(String streaming, String expand) {
        SearchQuery query = new SearchQuery();
        query.setParameter("streaming", streaming);
        query.setParameter("expand", expand);
        return query;
    }

    /**
     * Copies the buffer at call time, so it must be called after the answer chain is written, and
     * each call rereads the answer from the first byte. This is how one buffer feeds two parsers
     * in streamsSynthesisAfterRecordsOnlyToSynthesisProcessor.
     */
    private InputStream answer() {
        return new ByteArrayInputStream(bytes.toByteArray());
    }

    private FleaExpandAnswerParser collect() throws Exception {
        return new FleaExpandAnswerParser(query("false", "true"), answer());
    }

    /** Header naming meta 0 "title" and meta 1 "author", a hit, a maybe path, a sure path, an error. */
    private FleaOutputStream records() throws IOException {
        // The hit's field 2 maps each field 3 value to a meta index in order: {1, 0} sends "Ann"
        // to meta 1 (author) and "A title" to meta 0 (title). The path records are written with no
        // closing tag, while the hit and error records have one. The chain is left open, so
        // callers must add further records, raw(0) and the footer.
        return out.field(1, "title").field(1, "author").end()
            .raw(1).field(1, "http://a").field(2, new int[] {1, 0}).field(3, "Ann").field(3, "A title").end()
            .raw(2).field(1, new int[] {4, 2})
            .raw(3).field(1, new int[] {5})
            .raw(4).field(1, 7).end();
    }

    /** Records every callback, in order. */
    private static class Recorder implements ExpandWithSynthesisProcessor {
        final List<String> events = new ArrayList<String>();

        public void processHit(Hit h) {
            events.add("hit " + h.getUrl());
        }

        public void processPath(Path path) {
            events.add("path " + Arrays.toString(path.getPath()) + (path.getMaybe() ? " maybe" : " sure"));
        }

        public void processError(ExpandError error) {
            events.add("error " + error.code);
        }

        public void processCategorySynthesis(SynthesisCategoryGroup group) {
            events.add("group " + group.getId());
        }
    }

    @Test
    public void collectsHitsPathsAndErrors() throws Exception {
        // Adds a second hit that has only a URL, then ends the records with an empty footer
        // followed by an object whose field 1 is 2. The last assert expects getNumPaths() to be 2.
        records().raw(1).field(1, "http://b").end().raw(0).end().field(1, 2).end().raw(0);
        FleaExpandAnswerParser parser = collect();

        assertEquals(2, parser.getHits().size());
        Hit hit = parser.getHits().get(0);
        assertEquals("http://a", hit.getUrl());
        assertEquals("A title", hit.getMeta("title"));
        assertEquals("Ann", hit.getMeta("author"));
        // A meta name from the header that this hit was never given reads as null; the second hit
        // has no meta at all, so title is null there too.
        assertNull(hit.getMeta("date"));
        assertNull(parser.getHits().get(1).getMeta("title"));
        assertEquals(2, parser.getPaths().size());
        assertArrayEquals(new int[] {4, 2}, parser.getPaths().get(0));
        assertArrayEquals(new int[] {5}, parser.getPaths().get(1));
        assertEquals(7, parser.getErrors().get(0).code);
        assertEquals(2, parser.getNumPaths());
    }

    @Test
    public void queryParametersChooseTheConstructor() throws Exception {
        // A complete, well-formed answer, so that only the query parameters can make these
        // constructors throw.
        records().raw(0).end().end().raw(0);
        // A value of "FALSE" for expand is rejected just as "true" for streaming is.
        for (SearchQuery wrong : Arrays.asList(query("true", "true"), query("false", "FALSE"))) {
            try {
                new FleaExpandAnswerParser(wrong, answer());
                fail("collecting accepted streaming=true or expand=false");
            } catch (IllegalArgumentException expected) {
            }
        }
        try {
            // A missing streaming parameter does not count as true, so the streaming constructor
            // refuses it.
            new FleaExpandAnswerParser(query(null, null), answer(), (ExpandProcessor) new Recorder());
            fail("a processor was accepted without streaming=true");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void streamsRecordsInOrder() throws Exception {
        // The hit after the error record checks that callbacks follow wire order rather than being
        // grouped by kind.
        records().raw(1).field(1, "http://b").end().raw(0).end().end().raw(0);
        Recorder recorder = new Recorder();
        // "TRUE" in capitals is accepted as streaming, and a null expand does not stop the
        // streaming constructor.
        FleaExpandAnswerParser parser = new FleaExpandAnswerParser(query("TRUE", null), answer(), (ExpandProcessor) recorder);

        assertEquals(Arrays.asList("hit http://a", "path [4, 2] maybe", "path [5] sure", "error 7", "hit http://b"), recorder.events);
        // A streamed answer keeps no hits, so the collecting getter throws instead of returning an
        // empty list.
        try {
            parser.getHits();
            fail("getHits worked on a streamed answer");
        } catch (SearchClientException expected) {
        }
    }

    /**
     * Starts with end() on the empty buffer, giving a header with no meta names, then raw(0) so
     * there are no records. In the footer, tag 11 holds stats, and tag 12 holds one slice (tag 1)
     * with two checkpoint pairs (tag 6). Field 7 and the slice's timestamp are written but never
     * asserted.
     */
    private FleaExpandAnswerParser footer(String queryASTJson, int status) throws Exception {
        out.end().raw(0).field(1, "ctx-1").field(2, -1).field(3, true).field(5, 10).field(6, 1).field(7, 10)
            .field(8, "#all").field(10, queryASTJson)
            .tag(11).field(1, status).field(2, 3).field(14, 40).field(24, true).end()
            .tag(12).tag(1).field(1, "host:1").field(2, 4).field(3, 9).field(4, 1700000000000L).field(5, "job-3")
                .tag(6).field(1, "a").field(2, "1").end().tag(6).field(1, "b").field(2, "2").end()
            .end().end()
            .end().end().raw(0);
        return collect();
    }

    @Test
    public void readsFooter() throws Exception {
        // A status of 2 is expected to read back as "timeout";
        // footerLeavesOutEmptyQueryAstAndUnknownStatus shows that 4 gives no status key.
        FleaExpandAnswerParser parser = footer("{\"and\":[]}", 2);
        assertEquals("ctx-1", parser.getSearchContext());

        Map<String, String> infos = parser.getInfos();
        assertEquals("ctx-1", infos.get("context"));
        // The infos map holds strings only, so -1 comes back as "-1".
        assertEquals("-1", infos.get("nmatches"));
        assertEquals("true", infos.get("estimated"));
        // Fields the footer never wrote still appear: autocorrected as "false" and executor as the
        // text "null", not as absent keys.
        assertEquals("false", infos.get("autocorrected"));
        assertEquals("10", infos.get("nhits"));
        assertEquals("1", infos.get("start"));
        assertEquals("#all", infos.get("ellql"));
        assertEquals("null", infos.get("executor"));
        assertEquals("{\"and\":[]}", infos.get("queryASTJson"));

        Map<String, String> stats = parser.getStats();
        assertEquals("timeout", stats.get("status"));
        assertEquals("3", stats.get("queueTime"));
        assertEquals("40", stats.get("ilistNumber"));
        assertEquals("true", stats.get("cache"));

        SliceInfo slice = parser.getSlicesInfo().get(0);
        assertEquals("host:1", slice.getInstance());
        assertEquals(4, slice.getSlice());
        assertEquals(9, slice.getInternalGeneration());
        assertEquals(1700000000000L, slice.getLastCommit());
        assertEquals("job-3", slice.getLastJobId());
        assertEquals("1", slice.getCheckpoints().get("a"));
        assertEquals("2", slice.getCheckpoints().get("b"));
    }

    @Test
    public void footerLeavesOutEmptyQueryAstAndUnknownStatus() throws Exception {
        // Whereas those keys always appear, an empty queryASTJson and an unmapped status drop
        // their keys, while the other stats such as queueTime are still filled in.
        FleaExpandAnswerParser parser = footer("", 4);
        assertFalse(parser.getInfos().containsKey("queryASTJson"));
        assertFalse(parser.getStats().containsKey("status"));
        assertEquals("3", parser.getStats().get("queueTime"));
    }

    /**
     * Runs the collecting constructor, which accepts a null streaming value. It returns the
     * exception message with the cause's simple class name appended, so the assertions can check
     * both at once; if the answer parses, it throws AssertionError.
     */
    private String failure(InputStream answer) throws Exception {
        try {
            new FleaExpandAnswerParser(query(null, "true"), answer);
        } catch (SearchClientException e) {
            return e.getMessage() + (e.getCause() == null ? "" : " / " + e.getCause().getClass().getSimpleName());
        }
        throw new AssertionError("a bad answer was read");
    }

    @Test
    public void rejectsBadAnswers() throws Exception {
        String notFlea = failure(new ByteArrayInputStream("<html>".getBytes("UTF-8")));
        assertTrue(notFlea, notFlea.startsWith("Failed to deserialize answer, bad SearchAPI version ? "));
        // Besides the fixed prefix, the message must carry the value that was actually read.
        assertTrue(notFlea, notFlea.contains("60")); // the tag of '<'

        // A header followed by a continuation byte the parser has no record kind for.
        out.end().raw(9);
        assertEquals("Unexpected continuation byte: 9", failure(answer()));

        bytes.reset();
        // The meta index array announces one value, but the stream ends before any field 3 or
        // closing tag. The resulting EOFException becomes the cause of the unstreaming error.
        out.end().raw(1).field(1, "http://a").field(2, new int[] {0});
        assertEquals("Error while unstreaming message! / " + EOFException.class.getSimpleName(), failure(answer()));
    }

    @Test
    public void expandErrorBecomesExpandClientException() throws Exception {
        // An error record with code, message and additional text but no field 3, so the context
        // stays null.
        out.end().raw(4).field(1, 503).field(2, "unavailable").field(4, "retry").end().raw(0).end().end().raw(0);
        ExpandClientException e = new ExpandClientException(collect().getErrors().get(0));

        // The message puts code, message, context and additional text in brackets, in that order,
        // and prints a missing part as null.
        assertEquals("[503][unavailable][null][retry]", e.getMessage());
        assertEquals(503, e.getErrorCode());
        assertEquals("unavailable", e.getErrorMessage());
        assertNull(e.getContextMessage());
        assertEquals("retry", e.getAdditionalMessage());
    }

    /**
     * A hit, then a footer followed by two groups: "topics", a tree with aggregations, and
     * "facet", a multi-dimension facet.
     */
    private FleaOutputStream synthesis() throws IOException {
        // The final raw(1) is the synthesis flag announcing groups; each group opens with tag(1),
        // and the last end() closes the group list. Categories (tag 16) arrive flat in pre-order
        // with their depth in field 1: a0, b1, e2, c1, f2, d0 must become the tree a{b{e}, c{f}},
        // d. Tag 14 declares aggregation functions whose field 4 gives the value type, while
        // fields 10 to 12 carry the group's long, double and string values.
        return out.end().raw(1).field(1, "http://a").end().raw(0).end().end().raw(1)
            .tag(1).field(1, "topics").field(2, "Top").field(3, 12).field(4, 30).field(5, 1).field(6, 4)
                .field(7, 1).field(8, 1).field(9, true)
                .tag(13).field(1, "sort").field(2, "count").end()
                .tag(14).field(1, "n").field(4, 0).end().tag(14).field(1, "avg").field(4, 1).end()
                .tag(14).field(1, "max").field(4, 0).end()
                .field(10, new long[] {5, -3}).field(11, new double[] {2.5}).field(12, "x")
                .tag(16).field(1, 0).field(2, "a").field(3, "A").field(4, "da").field(5, 1).field(6, 2)
                    .field(7, 8).field(8, 20).field(9, 3).field(10, 1).field(11, new long[] {-7}).end()
                .tag(16).field(1, 1).field(2, "b").field(5, 2).end()
                .tag(16).field(1, 2).field(2, "e").end()
                .tag(16).field(1, 1).field(2, "c").end()
                .tag(16).field(1, 2).field(2, "f").end()
                .tag(16).field(1, 0).field(2, "d").end()
            .end()
            .tag(1).field(1, "facet").field(2, "Facet").field(8, 2).field(15, "color").field(15, "size").end()
            .end();
    }

    @Test
    public void collectsSynthesisGroups() throws Exception {
        synthesis();
        // Collecting mode also reads the groups after the synthesis flag, in wire order.
        List<SynthesisCategoryGroup> groups = collect().getSynthesisCategoryGroups();
        assertEquals(2, groups.size());
        SynthesisCategoryGroup topics = groups.get(0);

        assertEquals("topics", topics.getId());
        assertEquals("Top", topics.getRoot());
        assertEquals(12, topics.getCount());
        assertEquals(30, topics.getGlob());
        assertEquals(1, topics.getNbClippedCategories());
        assertEquals(4, topics.getTotalClippedCategories());
        assertEquals("disjunctive", topics.getRefinementPolicy());
        assertEquals("hierarchical", topics.getType());
        assertTrue(topics.isRefinable());
        assertEquals("sort", topics.getSynthesisCategoryGroupInfos().get(0).getKey());
        assertEquals("count", topics.getSynthesisCategoryGroupInfos().get(0).getValue());
        assertEquals("multidimension", groups.get(1).getType());
    }

    @Test
    public void streamsSynthesisAfterRecordsOnlyToSynthesisProcessor() throws Exception {
        synthesis();
        Recorder recorder = new Recorder();
        // Only the processor passed as ExpandWithSynthesisProcessor receives the groups, after all
        // hits; the ExpandProcessor overload skips them without failing.
        new FleaExpandAnswerParser(query("true", "true"), answer(), recorder);
        assertEquals(Arrays.asList("hit http://a", "group topics", "group facet"), recorder.events);

        Recorder plain = new Recorder();
        new FleaExpandAnswerParser(query("true", "true"), answer(), (ExpandProcessor) plain);
        assertEquals(Arrays.asList("hit http://a"), plain.events);
    }

    @Test
    public void linksCategoryTree() throws Exception {
        synthesis();
        // Only depth-0 categories are top level, so e and f, which come between a and d, do not
        // appear in this list.
        List<SynthesisCategory> top = collect().getSynthesisCategoryGroups().get(0).getCategories();
        assertEquals(2, top.size());
        SynthesisCategory a = top.get(0);
        // A category path is the group root joined with each ancestor's name by slashes.
        assertEquals("Top/a", a.getPath());
        assertEquals("A", a.getTitle());
        assertEquals("da", a.getData());
        assertEquals(SynthesisCategory.State.REFINED, a.getState());
        assertEquals(2, a.getDimension());
        assertEquals(8, a.getCount());
        assertEquals(20, a.getGlobalCount());
        assertEquals(3, a.getScore());
        assertEquals(1, a.getNbClippedChildren());
        assertEquals("Top/d", top.get(1).getPath());

        List<SynthesisCategory> children = a.getCategories();
        assertEquals(2, children.size());
        assertEquals("Top/a/b", children.get(0).getPath());
        assertEquals(SynthesisCategory.State.EXCLUDED, children.get(0).getState());
        assertEquals("Top/a/c", children.get(1).getPath());
        // A depth-2 category attaches to the most recent depth-1 category before it: e goes under
        // b and f under c.
        assertEquals("Top/a/b/e", children.get(0).getCategories().get(0).getPath());
        assertEquals(1, children.get(0).getCategories().size());
        assertEquals("Top/a/c/f", children.get(1).getCategories().get(0).getPath());
    }

    @Test
    public void categoryDepthThatSkipsALevelIsABadAnswer() throws Exception {
        // A depth-0 category followed directly by a depth-2 one, with nothing at depth 1 to hold
        // it.
        out.end().raw(0).end().end().raw(1)
            .tag(1).tag(16).field(1, 0).field(2, "a").end().tag(16).field(1, 2).field(2, "b").end().end().end();
        try {
            collect();
            fail("a category two levels below its parent was accepted");
        } catch (SearchClientException e) {
            // The depth error arrives as the cause of the SearchClientException, not as its own
            // message.
            assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains("depth 2"));
        }
    }

    /**
     * When category is non-null, the helper tries a double index on that category; otherwise it
     * tries a long index on the group. Either way it expects the same message pattern, naming the
     * value type.
     */
    private static void assertWrongIndex(String type, SynthesisCategory category, SynthesisCategoryGroup group, int idx) {
        try {
            if (category != null) {
                category.getDoubleAggregationValue(idx);
            } else {
                group.getLongAggregationValue(idx);
            }
            fail("index " + idx + " was accepted");
        } catch (SearchClientException e) {
            assertEquals("Wrong " + type + " aggregation value index", e.getMessage());
        }
    }

    @Test
    public void indexesAggregationValuesByValueType() throws Exception {
        synthesis();
        SynthesisCategoryGroup topics = collect().getSynthesisCategoryGroups().get(0);
        List<SynthesisAggregationFunction> functions = topics.getAggregationFunctions();
        // Indexes count separately within each value type. n (type 0) gets 0, avg (type 1, FLOAT)
        // gets 0, and max (type 0) gets 1, so max reads long value 1, which is -3.
        assertEquals(SynthesisAggregationFunction.ValueType.FLOAT, functions.get(1).getValueType());
        assertEquals(0, functions.get(0).getIdx());
        assertEquals(0, functions.get(1).getIdx());
        assertEquals(1, functions.get(2).getIdx());

        assertEquals(-3, topics.getLongAggregationValue(functions.get(2).getIdx()));
        assertEquals(2.5, topics.getDoubleAggregationValue(functions.get(1).getIdx()), 0);
        // String values are reached by position alone; no aggregation function was declared for
        // them.
        assertEquals("x", topics.getStringAggregationValue(0));
        SynthesisCategory a = topics.getCategories().get(0);
        // Categories carry their own aggregation arrays, independent of the group's.
        assertEquals(-7, a.getLongAggregationValue(0));

        // The group sent two long values, so both 2 and -1 are out of range.
        assertWrongIndex("long", null, topics, 2);
        assertWrongIndex("long", null, topics, -1);
        assertWrongIndex("double", a, null, 0); // never sent
    }

    @Test
    public void multiDimensionFacetNeedsDimensions() throws Exception {
        synthesis();
        List<SynthesisCategoryGroup> groups = collect().getSynthesisCategoryGroups();
        // The facet group declared two dimensions in field 15; topics declared none, so converting
        // it throws.
        assertEquals("facet", groups.get(1).asMultiDimensionFacet().getId());
        assertEquals(Arrays.asList("color", "size"), groups.get(1).asMultiDimensionFacet().getDimensions());
        try {
            groups.get(0).asMultiDimensionFacet();
            fail("a group without dimensions gave a facet");
        } catch (IllegalStateException expected) {
        }
    }
}
