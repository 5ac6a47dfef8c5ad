/*
 * Decodes a Flea-encoded expand answer: a header, then records that each start with a continuation
 * byte, and finally a 0 byte followed by the footers and optional category synthesis. Each
 * constructor calls init to read the header and check the query parameters. It then checks that
 * streaming mode suits the constructor used and drains the whole stream through processResults,
 * closing the stream in a finally block. In streamed mode the caller's processor receives each
 * record. Otherwise an internal processor stores them in lists for the getters. Synthesis groups
 * come after all records, wrapped in inner adapters.
 */
package com.dalvaza.expandapi;

import com.dalvaza.flea.FleaInputStream;
import com.dalvaza.search.internal.answer.AnswerFooter;
import com.dalvaza.search.internal.answer.AnswerHeader;
import com.dalvaza.search.internal.answer.CategorySynthesis;
import com.dalvaza.search.internal.answer.Checkpoint;
import com.dalvaza.search.internal.answer.ExpandAnswerFooter;
import com.dalvaza.search.internal.answer.ExpandError;
import com.dalvaza.search.internal.answer.FullHit;
import com.dalvaza.search.internal.answer.SearchStats;
import com.dalvaza.searchapi.client.results.MultiDimensionFacet;
import com.dalvaza.searchapi.client.results.MultiDimensionFacetImpl;
import com.dalvaza.searchapi.xmlv10.client.ArgUtils;
import com.dalvaza.searchapi.xmlv10.client.Hit;
import com.dalvaza.searchapi.xmlv10.client.SearchClientException;
import com.dalvaza.searchapi.xmlv10.client.SearchQuery;
import com.dalvaza.searchapi.xmlv10.client.SliceInfo;
import com.dalvaza.searchapi.xmlv10.client.SynthesisAggregationFunction;
import com.dalvaza.searchapi.xmlv10.client.SynthesisCategory;
import com.dalvaza.searchapi.xmlv10.client.SynthesisCategoryGroup;
import com.dalvaza.searchapi.xmlv10.client.SynthesisCategoryGroupInfo;
import com.dalvaza.searchapi.xmlv10.client.results.fleaimpl.CategoryGroupImpl;
import com.dalvaza.searchapi.xmlv10.client.results.fleaimpl.HitImpl;
import com.dalvaza.searchapi.xmlv10.client.results.impl.SliceInfoImpl;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the FleaToSearchAnswer format reading for expand queries (streamedSearch protocol).
 * You must either provide an ExpandProcessor in the constructor or call several methods 
 * to retrieve all the data in one go.
 *
 */
public class FleaExpandAnswerParser implements Serializable {

    private static final long serialVersionUID = -2097872685621493025L;
    /**
     * Set by init from the streaming parameter; it decides which constructor may be used and
     * whether the list getters work.
     */
    public boolean streamed = false;

    private final FleaInputStream fleaReader;
    /**
     * Holds -1 until the first record is read; once the 0 end byte has been seen, readNext returns
     * false without reading the stream again.
     */
    private int lastContinuationByteRead = -1;
    /**
     * One-record buffer filled by readNext; processResults clears whichever buffer it dispatched
     * before it reads the next record.
     */
    private FullHit nextFullHit;
    private int[] nextPath;
    private ExpandError nextError;
    /**
     * True when the buffered path came with continuation byte 2, false when it came with byte 3.
     */
    private boolean ismaybe;
    private AnswerHeader header;
    /**
     * Created and filled only by the buffering constructor; the list fields stay null in streamed
     * mode.
     */
    private List<Hit> hits;
    private List<int[]> paths;
    private List<ExpandError> errors;
    /**
     * Set only when readNext reaches the 0 continuation byte, so it stays null until every record
     * has been consumed.
     */
    private AnswerFooter footer;
    private ExpandAnswerFooter expandFooter;
    private List<SynthesisCategoryGroup> synthesisCategories;
    /**
     * Synthesis read together with the footer; it is held until every record has been dispatched,
     * then handed out group by group and cleared.
     */
    private CategorySynthesis nextCategorySynthesis;

    
    /**
     * Pairs an int-array path read from the stream with the maybe flag derived from its
     * continuation byte.
     */
    public static class Path {
        private int[] path;        
        private boolean maybe;
        
        public Path(int[] path,  boolean maybe) {
            this.maybe = maybe;
            this.path = path;
            
        }
        
        public int[] getPath() {
            return path;
        }
        
        public boolean getMaybe() {
            return maybe;
        }
    }
    
    /**
     * Streaming constructor for processors without synthesis support. It adapts the caller's
     * processor so that category synthesis groups are dropped, and it processes the whole answer
     * before returning.
     */
    public FleaExpandAnswerParser(SearchQuery sq, InputStream stream, final ExpandProcessor resultProcessor) throws IllegalArgumentException, SearchClientException, IOException {
        this.fleaReader = new FleaInputStream(stream);
        try {
            init(sq);
            if (!streamed) {
                // This check must follow init, because init is what sets streamed; the finally
                // block still closes the stream when it throws.
                throw new IllegalArgumentException("You must activate streaming in order to use an expand processor.\n");
            }
            processResults(new ExpandWithSynthesisProcessor() {

                public void processHit(Hit h) {
                    resultProcessor.processHit(h);
                }

                public void processPath(Path path) {
                    resultProcessor.processPath(path);
                }

                public void processError(ExpandError e) {
                    resultProcessor.processError(e);
                }
                
                public void processCategorySynthesis(SynthesisCategoryGroup synthesisCategoryGroup) {
                    // do nothing, synthesis should not be asked to the simple interface
                }
                
            });
        } finally {
           fleaReader.close();
        }
    }

    /**
     * Behaves like the previous constructor, but the processor also receives each synthesis group
     * after all hits, paths and errors have been delivered.
     */
    public FleaExpandAnswerParser(SearchQuery sq, InputStream stream, ExpandWithSynthesisProcessor resultProcessor) throws IllegalArgumentException, SearchClientException, IOException {
        this.fleaReader = new FleaInputStream(stream);
        try {
            init(sq);
            if (!streamed) {
                throw new IllegalArgumentException("You must activate streaming in order to use an expand processor.\n");
            }
            processResults(resultProcessor);
        } finally {
            fleaReader.close();
        }
    }

    /**
     * Buffering constructor that requires streaming to be off. It reads the whole answer into the
     * lists and closes the stream before returning, so the getters only read stored data.
     */
    public FleaExpandAnswerParser(SearchQuery sq, InputStream stream) throws IllegalArgumentException, SearchClientException, IOException {
        this.fleaReader = new FleaInputStream(stream);

        try {
            init(sq);
            if (streamed) {
                throw new IllegalArgumentException("You must use an ExpandProcessor if streaming is activated.\n");
            }
            // The lists are created here rather than at declaration, so they exist only when this
            // constructor fills them.
            hits = new ArrayList<Hit>();
            paths = new ArrayList<int[]>();
            errors = new ArrayList<ExpandError>();
            synthesisCategories = new ArrayList<SynthesisCategoryGroup>();
            
            processResults(new ExpandWithSynthesisProcessor() {
    
                public void processHit(Hit h) {
                    hits.add(h);
                }
    
                public void processPath(Path path) {
                    // Only the int array is kept, so the maybe flag of each path is lost in this
                    // mode.
                    paths.add(path.getPath());                        
                }
    
                public void processError(ExpandError e) {
                    errors.add(e);
                }
                
                public void processCategorySynthesis(SynthesisCategoryGroup synthesisCategoryGroup) {
                    synthesisCategories.add(synthesisCategoryGroup);
                }
                
            });
        } finally {
            fleaReader.close();
        }
    }

    /**
     * Must run first because it reads the answer header, which precedes every record in the
     * stream. A missing streaming parameter means non-streamed. A missing expand parameter is
     * accepted, and only a value that ArgUtils.isFalse accepts is rejected.
     */
    private void init(SearchQuery sq) throws IllegalArgumentException, SearchClientException {
        String streamingParamValue = sq.getParameterValue("streaming");
        if (streamingParamValue != null && ArgUtils.isTrue(streamingParamValue)) {
            streamed = true;
        }
        
        String expandParamValue = sq.getParameterValue("expand");
        if (expandParamValue != null && ArgUtils.isFalse(expandParamValue)) {
            throw new IllegalArgumentException("This answer parser is meant for expand queries only (ie parameter expand=true).");
        }
        try {
            // Any failure while decoding the header is reported as a SearchClientException that
            // keeps only the original message text.
            header = new AnswerHeader(fleaReader);
        } catch (Exception e) {// maybe search api version issue (ie not flea format)
            throw new SearchClientException("Failed to deserialize answer, bad SearchAPI version ? " + e.getMessage());
        }
    }
    
  
    /**
     * checkCanReadFooter refuses the call in streamed mode while records remain unread.
     */
    public String getSearchContext() throws SearchClientException {
        checkCanReadFooter();
        return footer.searchContext;
    }

    
    /**
     * Reads the expand footer directly, without the checkCanReadFooter guard that getSearchContext
     * and getInfos use.
     */
    public long getNumPaths() {
       return expandFooter.pathsNum;
    }
    
    /**
     * Works only in non-streamed mode, where the constructor has already filled the list.
     */
    public List<Hit> getHits() throws SearchClientException {
        if (streamed) throw new SearchClientException("Streamed search: can't getHits()");
        return hits;
    }
    
    public List<int[]> getPaths() throws SearchClientException {
        if (streamed) throw new SearchClientException("Streamed search: can't getPaths()");
        return paths;
    }
    
    public List<ExpandError> getErrors() throws SearchClientException {
        if (streamed) throw new SearchClientException("Streamed search: can't getPaths()");
        return errors;
    }
    
    /**
     * Each value is converted with String.valueOf, so a null footer field appears as the text
     * null; queryASTJson is added only when it is present and non-empty.
     */
    public Map<String, String> getInfos() throws SearchClientException {
        checkCanReadFooter();
       Map<String, String> infos = new HashMap<String, String>();
       infos.put("context", String.valueOf(footer.searchContext));
       infos.put("nmatches", String.valueOf(footer.nmatches));
       infos.put("estimated", String.valueOf(footer.estimated));
       infos.put("autocorrected", String.valueOf(footer.autocorrected));
       infos.put("nhits", String.valueOf(footer.nhits));
       infos.put("start", String.valueOf(footer.first));
       infos.put("last", String.valueOf(footer.last));
       infos.put("ellql", String.valueOf(footer.ellql));
       infos.put("executor", String.valueOf(footer.executor));
       if (footer.queryASTJson != null && footer.queryASTJson.length() > 0) {
    	   infos.put("queryASTJson", footer.queryASTJson);
       }
       return infos;
    }
    
    
    
    /**
     * Unlike getInfos, this does no streaming check and returns an empty map when there is no
     * footer or no stats. A status code outside 0 to 3 leaves out the status key.
     */
    public Map<String, String> getStats() {
       Map<String,String> ret = new HashMap<String,String>();
       if (footer!=null && footer.searchStats!=null) {
          SearchStats s = footer.searchStats;
          if (s.status == 0) ret.put("status", "ok");
          else if (s.status == 1) ret.put("status", "error");
          else if (s.status == 2) ret.put("status", "timeout");
          else if (s.status == 3) ret.put("status", "limited");
          ret.put("queueTime", "" + s.queueTime);
          ret.put("queryProcessingElapsedTime", "" + s.queryProcessingElapsedTime);
          ret.put("queryProcessingCPUTime", "" + s.queryProcessingCPUTime);
          ret.put("queryExecElapsedTime", "" + s.queryExecElapsedTime);
          ret.put("queryExecSearcherCPUTime", "" + s.queryExecSearcherCPUTime);
          ret.put("queryExecIndexCPUTime", "" + s.queryExecIndexCPUTime);
          ret.put("synthesisAndFullHitsElapsedtime", "" + s.synthesisAndFullHitsElapsedTime);
          ret.put("synthesisSearcherCPUTime", "" + s.synthesisSearcherCPUTime);
          ret.put("synthesisIndexCPUTime", "" + s.synthesisIndexCPUTime);
          ret.put("fullHitsSearcherCPUTime", "" + s.fullHitsSearcherCPUTime);
          ret.put("fullHitsIndexCPUTime", "" + s.fullHitsIndexCPUTime);
          ret.put("totalTime", "" + s.totalTime);
          ret.put("ilistNumber", "" + s.ilistsNumber);
          ret.put("ilistsTotalSize", "" + s.ilistsTotalSize);
          ret.put("ilistsUsedSize", "" + s.ilistsUsedSize);
          ret.put("ilistsIOs", "" + s.ilistsIOs);
          ret.put("ilistsIOSize", "" + s.ilistsIOSize);
          ret.put("ilistsCacheHits", "" + s.ilistsCacheHits);
          ret.put("categorySynthesisTotalDidCids", "" + s.categorySynthesisTotalDidCids);
          ret.put("categorySynthesisUsedDidCids", "" + s.categorySynthesisUsedDidCids);
          ret.put("categorySynthesisRetrievedCids", "" + s.categorySynthesisRetrievedCids);
          ret.put("categorySynthesisSelectedCids", "" + s.categorySynthesisSelectedCids);
          ret.put("cache", "" + s.cache);
       }
       return ret;
    }
        
   
    /**
     * Converts each internal slice description into a SliceInfoImpl and copies its checkpoints one
     * by one into the map from getCheckpoints, so a repeated key keeps its last value.
     */
    public List<SliceInfo> getSlicesInfo() {
       List<SliceInfo> sliceInfos = new ArrayList<SliceInfo>();
       for (com.dalvaza.search.internal.answer.SliceInfo sliceInfo : this.footer.slicesInfo.sliceInfos) {
             SliceInfoImpl sliceInfoImpl = new SliceInfoImpl();
             sliceInfoImpl.setInstance(sliceInfo.instance);
             sliceInfoImpl.setSlice(sliceInfo.slice);
             sliceInfoImpl.setInternalGeneration(sliceInfo.internalGeneration);
             sliceInfoImpl.setLastCommit(sliceInfo.lastCommit);
             sliceInfoImpl.setLastJobId(sliceInfo.lastJobId);
             for (Checkpoint checkpoint : sliceInfo.checkpoints) {
                sliceInfoImpl.getCheckpoints().put(checkpoint.key,checkpoint.value);
             }
             sliceInfos.add(sliceInfoImpl);
       }
       return sliceInfos;
    }

    /**
     * In streamed mode it reads one record ahead, but only when no hit or path is buffered, and
     * returns false once readNext reports the end marker. Calling it in non-streamed mode raises
     * an Error.
     */
    private boolean hasNextFullHit() throws SearchClientException {
        if (this.streamed) {
            if ((this.nextFullHit == null) && (this.nextPath == null)) {
                if (!this.readNext()) return false;
            }
           return true;
        } else {
            throw new Error("Shouldn't be called in non-streaming mode");
        }
    }
    
    /**
     * Drives the whole read: it pulls records one at a time with readNext and passes each to the
     * matching callback. Synthesis becomes known only when readNext consumes the footer, so the
     * groups are delivered after the loop ends.
     */
    private void processResults(ExpandWithSynthesisProcessor resultProc) throws SearchClientException {
        boolean moreData = true;
        while (moreData) {
            moreData = readNext();
            if(!moreData) {
                break;
            }
            if (nextFullHit != null) {
                resultProc.processHit(new HitImpl(nextFullHit, header.metaMapping));
                nextFullHit = null;
            } else if (nextPath != null) {
                resultProc.processPath(new Path(nextPath, ismaybe));
                nextPath = null;
            } else if (nextError != null) {
                resultProc.processError(nextError);
                nextError = null;
            } else {
                // readNext returns true only after filling one of the three buffers, so this
                // branch marks a broken invariant.
                throw new Error("readNext did not fill nextFullHit nor path nor Error");
            }
        }
        if (nextCategorySynthesis != null) {
            // Each internal group is wrapped in SynthesisCategoryGroupImpl, which converts its
            // category tree and its aggregation functions at once.
            for (com.dalvaza.search.internal.answer.SynthesisCategoryGroup resolvedSynthesisCategoryGroup:nextCategorySynthesis.categorySynthesis) {
                resultProc.processCategorySynthesis(new SynthesisCategoryGroupImpl(resolvedSynthesisCategoryGroup));
            }
            nextCategorySynthesis = null;
        }
    }
    
    /**
     * Reads one continuation byte and then the record it announces: 1 a full hit, 2 or 3 a path
     * preceded by a coded tag, 4 an error, 0 the footers. Returns true when a record was buffered
     * and false at the end of the message. Example: byte 2 buffers the path with ismaybe true,
     * byte 3 with ismaybe false. IO failures become SearchClientException.
     */
    private boolean readNext() throws SearchClientException {
        // Stops reads past the footer when this is called again after the end, as hasNextFullHit
        // can do.
        if (lastContinuationByteRead == 0) return false; //we reached the end of the message
        try {
            int continuationByte = fleaReader.read();
            lastContinuationByteRead = continuationByte;
            if (continuationByte == 1) {
                this.nextFullHit = new FullHit(fleaReader);
                this.nextPath = null;
                return true;
            } else if (continuationByte == 3 || continuationByte == 2) {
                // The tag is read and discarded so that the stream is positioned at the int-array
                // field.
                fleaReader.readCodedTag();
                this.nextFullHit = null;
                this.nextPath = fleaReader.readIntarrayField();                                
                this.ismaybe = (continuationByte == 2);
                return true;
            } else if (continuationByte == 4) {
                this.nextError = new ExpandError(fleaReader);
                return true;
            } else if (continuationByte == 0) {
                this.footer = new AnswerFooter(fleaReader);
                this.expandFooter = new ExpandAnswerFooter(fleaReader);
                // A one-byte flag follows the footers; a value above 0 means a derecursified
                // category synthesis follows, and otherwise nextCategorySynthesis stays null.
                int hasSynthesisData = fleaReader.read();
                if (hasSynthesisData > 0) {
                    footer.categorySynthesis = CategorySynthesis.deserializeDerecursive(fleaReader);
                    this.nextCategorySynthesis = footer.categorySynthesis;
                }
                return false;
            } else {
                // Any byte outside 0 to 4 stops parsing, because the record layout that follows is
                // unknown.
                throw new SearchClientException("Unexpected continuation byte: "+continuationByte);
            }
        } catch (IOException e) {
            throw new SearchClientException("Error while unstreaming message!", e);
        }
    }

    /**
     * In streamed mode, when the footer is not yet read, it peeks ahead with hasNextFullHit and
     * throws if records remain unconsumed. In non-streamed mode it never throws.
     */
    private void checkCanReadFooter() throws SearchClientException {
        if (streamed) {
            // streamed search: you must read all hits before calling other methods
            if (this.footer == null) { // if we did not read yet
                if (hasNextFullHit()) {
                    throw new SearchClientException("streamed search: you must read all hits before calling other methods");
                }
            }
        }
    }

    /**
     * Returns the list built by the buffering constructor; the call is refused in streamed mode.
     */
    public List<SynthesisCategoryGroup> getSynthesisCategoryGroups() throws SearchClientException {
       if (streamed) throw new SearchClientException("Streamed search: can't getHits()");
       return this.synthesisCategories;
    }

    /**
     * Running position for each value type, used to give each aggregation function its index among
     * the group's functions of its type. Example: functions typed INT, FLOAT, INT get indexes 0, 0
     * and 1.
     */
    private static class ValuesIndexes {
        int idxFloat=0;
        int idxInt=0;
        int idxString=0;        
    }
    
    /**
     * Adapts an internal synthesis group to the public interface. The categories, group infos,
     * aggregation functions and multi-dimension facet are all built once in the constructor, and
     * the same objects are returned on every call.
     */
    private class SynthesisCategoryGroupImpl implements SynthesisCategoryGroup {

        private com.dalvaza.search.internal.answer.SynthesisCategoryGroup group;
        private List<SynthesisCategory> categories;
        private List<SynthesisCategoryGroupInfo> categoryGroupInfo;
        private List<SynthesisAggregationFunction> aggregationFunctions;
        private MultiDimensionFacet multiDimensionFacet;

        public SynthesisCategoryGroupImpl(com.dalvaza.search.internal.answer.SynthesisCategoryGroup group) 
        {
            this.group = group;

            this.categories= new ArrayList<SynthesisCategory>();
            // Walks the sibling chain of top-level categories in order, using the group root as
            // their base path; each SynthesisCategoryImpl builds its own children.
            for (com.dalvaza.search.internal.answer.SynthesisCategory category=group.firstCategory; category != null; category = category.nextSibling)
            {
                this.categories.add(new SynthesisCategoryImpl(category, group.root));
            }

            this.categoryGroupInfo = new ArrayList<SynthesisCategoryGroupInfo>();
            for (com.dalvaza.search.internal.answer.SynthesisCategoryGroupInfo info:group.infos) {
                this.categoryGroupInfo.add(new SynthesisCategoryGroupInfoImpl(info));                
            }
            
            this.aggregationFunctions = new ArrayList<SynthesisAggregationFunction>();
            // per value type counters, shared by all functions of the group
            ValuesIndexes indexes = new ValuesIndexes();
            for (com.dalvaza.search.internal.answer.SynthesisAggregationFunction fn:group.aggregationFunctions) {
                this.aggregationFunctions.add(new SynthesisAggregationFunctionImpl(fn, indexes));
            }
            // The facet is built only when multi-dimension data exists; asMultiDimensionFacet
            // tests the same field.
            if(group.multidimData == null) {
                this.multiDimensionFacet = null;
            } else {
                this.multiDimensionFacet = new MultiDimensionFacetImpl(group.id, group.multidimData);
            }
        }

        public String getId() {
            return this.group.id;
        }

        public String getRoot() {
            return this.group.root;
        }

        public long getCount() {
            return this.group.count;
        }

        public long getGlob() {
            return this.group.glob;
        }

        public long getNbClippedCategories() {
            return this.group.nbClippedCategories;
        }

        public String getRefinementPolicy() {
            return CategoryGroupImpl.refinementPolicy(this.group.refinementPolicy);
        }

        public long getTotalClippedCategories() {
            return this.group.totalClippedCategories;
        }

        public String getType() {
            return CategoryGroupImpl.type(this.group.type);
        }

        public boolean isRefinable() {
            return this.group.refinable;
        }

        public List<SynthesisCategory> getCategories() {
            return this.categories;
        }

        public List<SynthesisCategoryGroupInfo> getSynthesisCategoryGroupInfos() {
            return this.categoryGroupInfo;
        }

        public List<SynthesisAggregationFunction> getAggregationFunctions() {
            return this.aggregationFunctions;
        }

        /**
         * A negative or out-of-range index, or a missing array, raises SearchClientException
         * instead of an array error; the double and string getters below follow the same rule.
         */
        public long getLongAggregationValue(int idx) throws SearchClientException {
            if (idx<0 || this.group.longAggregationValues==null || idx>=this.group.longAggregationValues.length) {
                throw new SearchClientException("Wrong long aggregation value index");
            }
            return this.group.longAggregationValues[idx];
        }

        public double getDoubleAggregationValue(int idx) throws SearchClientException {
            if (idx<0 || this.group.doubleAggregationValues==null || idx>=this.group.doubleAggregationValues.length) {
                throw new SearchClientException("Wrong double aggregation value index");
            }
            return this.group.doubleAggregationValues[idx];
        }

        public String getStringAggregationValue(int idx) throws SearchClientException{
            if (idx<0 || this.group.stringAggregationValues==null || idx>=this.group.stringAggregationValues.size()) {
                throw new SearchClientException("Wrong string aggregation value index");
            }
            return this.group.stringAggregationValues.get(idx);
        }

        /**
         * Throws instead of returning null when the group has no multi-dimension data.
         */
        public MultiDimensionFacet asMultiDimensionFacet() throws IllegalStateException
        {
            if(this.group.multidimData == null) {
                throw new IllegalStateException("multi dimension facet data does not exist");
            } else {
                return multiDimensionFacet;
            }
        }
    }

    /**
     * Builds the child tree at construction, passing this category's full path as each child's
     * base path so that paths build up down the tree. Example: root r with relPath a and a child
     * with relPath b gives r/a and r/a/b.
     */
    private class SynthesisCategoryImpl implements SynthesisCategory {

        private com.dalvaza.search.internal.answer.SynthesisCategory category;
        private List<SynthesisCategory> categories;
        private String basePath;
        
        public SynthesisCategoryImpl(com.dalvaza.search.internal.answer.SynthesisCategory category, String basePath) {
            this.category = category;
            this.basePath = basePath;
            this.categories = new ArrayList<SynthesisCategory>();
            for (com.dalvaza.search.internal.answer.SynthesisCategory childCategory=category.firstChild; childCategory != null; childCategory = childCategory.nextSibling)
            {
                categories.add(new SynthesisCategoryImpl(childCategory, this.getPath()));
            }
        }

        public long getGlobalCount() {
            return this.category.globalCount;
        }

        /**
         * Maps state codes 0, 1 and 2 to DISPLAYED, REFINED and EXCLUDED; any other code throws.
         */
        public State getState() {
            int value=this.category.state;
            if (value==0) {
                return State.DISPLAYED;
            } else if (value==1) {
                return State.REFINED;
            } else if (value==2) {
                return State.EXCLUDED;
            } else {
                throw new RuntimeException("Unknown state");
            }            
        }

        public long getScore() {
            return this.category.score;
        }

        public long getCount() {
            return this.category.count;
        }

        public String getTitle() {
            return this.category.title;
        }

        public List<SynthesisCategory> getCategories() {
            return this.categories;
        }

        public int getDimension() {
            return this.category.dimension;
        }

        public String getData() {
            return this.category.data;
        }

        /**
         * basePath is the group root for a top-level category and the parent's full path for a
         * child.
         */
        public String getPath() {
            return this.basePath+"/"+this.category.relPath;
        }

        public long getNbClippedChildren() {
            return this.category.nbClippedChildren;
        }

        /**
         * Uses the same bounds rule as the group getters: an invalid index or a missing array
         * raises SearchClientException.
         */
        public long getLongAggregationValue(int idx) throws SearchClientException {
            if (idx<0 || this.category.longAggregationValues==null || idx>=this.category.longAggregationValues.length) {
                throw new SearchClientException("Wrong long aggregation value index");
            }
            return this.category.longAggregationValues[idx];
        }

        public double getDoubleAggregationValue(int idx) throws SearchClientException {
            if (idx<0 || this.category.doubleAggregationValues==null || idx>=this.category.doubleAggregationValues.length) {
                throw new SearchClientException("Wrong double aggregation value index");
            }
            return this.category.doubleAggregationValues[idx];
        }

        public String getStringAggregationValue(int idx) throws SearchClientException {
            if (idx<0 || this.category.stringAggregationValues==null || idx>=this.category.stringAggregationValues.size()) {
                throw new SearchClientException("Wrong string aggregation value index");
            }
            return this.category.stringAggregationValues.get(idx);
        }
    }

    /**
     * Exposes one key/value entry from a group's info list.
     */
    private class SynthesisCategoryGroupInfoImpl implements SynthesisCategoryGroupInfo {

        private com.dalvaza.search.internal.answer.SynthesisCategoryGroupInfo info;

        public SynthesisCategoryGroupInfoImpl(com.dalvaza.search.internal.answer.SynthesisCategoryGroupInfo info) {
            this.info = info;
        }
        
        public String getKey() {
            return this.info.key;
        }

        public String getValue() {
            return this.info.value;
        }        
    }    

    /**
     * Takes its index from the shared counters at construction, so the index depends on where the
     * function appears in the group. getValueType runs in the constructor, so an unknown value
     * type already fails while the group is being built.
     */
    private class SynthesisAggregationFunctionImpl implements SynthesisAggregationFunction {

        private com.dalvaza.search.internal.answer.SynthesisAggregationFunction fn;
        private int idx;

        public SynthesisAggregationFunctionImpl(com.dalvaza.search.internal.answer.SynthesisAggregationFunction fn, ValuesIndexes indexes) {
            this.fn = fn;
            switch(this.getValueType()) {
            case INT:
                this.idx = indexes.idxInt++;
                break;
            case FLOAT:
                this.idx = indexes.idxFloat++;
                break;
            case STRING:
                this.idx = indexes.idxString++;
                break;
            }
        }

        public String getField() {
            return this.fn.field;
        }

        public String getFunctionName() {
            return this.fn.functionName;
        }

        public String getId() {
            return this.fn.id;
        }

        /**
         * Maps value type codes 0, 1 and 2 to INT, FLOAT and STRING; any other code throws.
         */
        public ValueType getValueType() {
            if (this.fn.valueType==0) {
                return ValueType.INT;
            } else if (this.fn.valueType==1) {
                return ValueType.FLOAT;
            } else if (this.fn.valueType==2) {
                return ValueType.STRING;
            } else {
                throw new RuntimeException("unknown value type");
            }            
        }
        
        /**
         * Position of this function among the functions of the same value type in its group,
         * counted from 0.
         */
        public int getIdx() {
            return this.idx;
        }

    }

    /**
     * Callback interface for streamed mode; callbacks run in stream order, inside the constructor,
     * before it returns.
     */
    public interface ExpandProcessor {
        public void processHit(Hit h);
        public void processPath(Path path);
        public void processError(ExpandError error);
    }

    /**
     * Adds a callback that receives each synthesis group after all hits, paths and errors.
     */
    public interface ExpandWithSynthesisProcessor extends ExpandProcessor {
        public void processCategorySynthesis(SynthesisCategoryGroup synthesisCategoryGroup);
    }

}
