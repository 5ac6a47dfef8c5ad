/*
 * Builds an expand answer in memory with FleaOutputStream, parses it with FleaExpandAnswerParser,
 * and prints its hits, paths, errors, infos and category tree.
 */
package com.dalvaza.expandapi;

import com.dalvaza.flea.FleaOutputStream;
import com.dalvaza.search.internal.answer.ExpandError;
import com.dalvaza.searchapi.xmlv10.client.Hit;
import com.dalvaza.searchapi.xmlv10.client.SearchQuery;
import com.dalvaza.searchapi.xmlv10.client.SynthesisCategory;
import com.dalvaza.searchapi.xmlv10.client.SynthesisCategoryGroup;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Writes a small expand answer with the stand-in server writer, reads it back with the collecting
 * parser and prints what it holds.
 */
public class ExpandExample {

    public static void main(String[] args) throws Exception {
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        // Laid out for the shown answer readers: the header lists title and author as meta numbers
        // 0 and 1. The first hit's metaIds {0, 1} pair with First and Ann; the second hit's {0}
        // pairs only with Second, so it has no author. The error has code 12. The footer has
        // searchContext ctx-42, nmatches and nhits of 2, and a SearchStats with status 0 and
        // totalTime 17.
        new FleaOutputStream(answer)
            .field(1, "title").field(1, "author").end()
            .raw(1).field(1, "http://example.com/a").field(2, new int[] {0, 1}).field(3, "First").field(3, "Ann").end()
            .raw(1).field(1, "http://example.com/b").field(2, new int[] {0}).field(3, "Second").end()
            .raw(2).field(1, new int[] {4, 2})
            .raw(3).field(1, new int[] {7})
            .raw(4).field(1, 12).field(2, "slice down").field(3, "slice 3").end()
            .raw(0).field(1, "ctx-42").field(2, 2).field(5, 2)
                .tag(11).field(1, 0).field(13, 17).end().end()
            .field(1, 2).end()
            .raw(1).tag(1).field(1, "topics").field(2, "Top").field(3, 2).field(8, 1)
                .tag(16).field(1, 0).field(2, "science").field(7, 2).end()
                .tag(16).field(1, 1).field(2, "physics").field(7, 1).end()
                .tag(16).field(1, 0).field(2, "arts").field(7, 1).end()
            .end().end();

        SearchQuery query = new SearchQuery();
        query.setParameter("expand", "true");
        FleaExpandAnswerParser parser = new FleaExpandAnswerParser(query, new ByteArrayInputStream(answer.toByteArray()));
        for (Hit hit : parser.getHits()) {
            System.out.println("hit " + hit.getUrl() + " title=" + hit.getMeta("title") + " author=" + hit.getMeta("author"));
        }
        for (int[] path : parser.getPaths()) {
            System.out.println("path " + Arrays.toString(path));
        }
        for (ExpandError error : parser.getErrors()) {
            System.out.println("error " + new ExpandClientException(error).getMessage());
        }
        System.out.println("infos " + parser.getInfos());
        // The group's categories arrive at depths 0, 1, 0, which SynthesisCategoryGroup.link turns
        // into science with child physics, followed by its sibling arts.
        for (SynthesisCategoryGroup group : parser.getSynthesisCategoryGroups()) {
            print(group.getCategories());
        }
    }

    /**
     * Prints each category and then recurses into its children, so output comes in depth-first
     * pre-order; recursion stops at a category whose child list is empty.
     */
    private static void print(Iterable<SynthesisCategory> categories) {
        for (SynthesisCategory category : categories) {
            System.out.println("category " + category.getPath() + " (" + category.getCount() + ")");
            print(category.getCategories());
        }
    }
}
