/*
 * Stand-in for Baidu's BCE Java SDK (com.baidubce), which is not fetched here: only the members this project calls.
 */
package com.baidubce.services.bos.model;

import java.util.List;

public class ListPartsResponse {
    private final List<PartSummary> parts;
    private final boolean truncated;
    private final int nextPartNumberMarker;

    public ListPartsResponse(List<PartSummary> parts, boolean truncated, int nextPartNumberMarker) {
        this.parts = parts;
        this.truncated = truncated;
        this.nextPartNumberMarker = nextPartNumberMarker;
    }

    public List<PartSummary> getParts() {
        return parts;
    }

    public boolean isTruncated() {
        return truncated;
    }

    public int getNextPartNumberMarker() {
        return nextPartNumberMarker;
    }
}
