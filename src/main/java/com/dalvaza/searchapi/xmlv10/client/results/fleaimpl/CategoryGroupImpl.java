/*
 * Maps the int codes that the answer package's SynthesisCategoryGroup reads to names; an unknown
 * code throws RuntimeException rather than returning null.
 */
package com.dalvaza.searchapi.xmlv10.client.results.fleaimpl;

/**
 * Names the codes of a synthesis group's refinement policy and type.
 */
public class CategoryGroupImpl {

    public static String refinementPolicy(int code) {
        switch (code) {
        case 0: return "exclusive";
        case 1: return "disjunctive";
        case 2: return "conjunctive";
        default: throw new RuntimeException("Unknown refinement policy " + code);
        }
    }

    public static String type(int code) {
        switch (code) {
        case 0: return "flat";
        case 1: return "hierarchical";
        case 2: return "multidimension";
        default: throw new RuntimeException("Unknown category group type " + code);
        }
    }
}
