package com.dalvaza.searchapi.xmlv10.client.results.fleaimpl;

import com.dalvaza.search.internal.answer.FullHit;
import com.dalvaza.searchapi.xmlv10.client.Hit;

import java.util.List;

/**
 * A hit read from a flea answer; its meta numbers are named through the header's metaMapping.
 */
public class HitImpl implements Hit {

    private final FullHit hit;
    private final List<String> metaMapping;

    public HitImpl(FullHit hit, List<String> metaMapping) {
        this.hit = hit;
        this.metaMapping = metaMapping;
    }

    public String getUrl() {
        return hit.url;
    }

    public String getMeta(String name) {
        for (int i = 0; i < hit.metaIds.length; i++) {
            if (name.equals(metaMapping.get(hit.metaIds[i]))) {
                return hit.metaValues.get(i);
            }
        }
        return null;
    }
}
