/*
 * Stand-in for Baidu's BCE Java SDK (com.baidubce), which is not fetched here: only the members this project calls.
 */
package com.baidubce.services.bos.model;

public class GetObjectRequest {
    private final String bucketName;
    private final String key;
    private long[] range;

    public GetObjectRequest(String bucketName, String key) {
        this.bucketName = bucketName;
        this.key = key;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getKey() {
        return key;
    }

    public long[] getRange() {
        return range;
    }

    /**
     * No check that start >= 0 and start <= end here, unlike the SDK's setRange.
     */
    public void setRange(long start, long end) {
        this.range = new long[] {start, end};
    }
}
