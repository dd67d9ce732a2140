/*
 * Stand-in for Baidu's BCE Java SDK (com.baidubce), which is not fetched here: only the members this project calls.
 */
package com.baidubce.services.bos.model;

public class CopyObjectRequest {
    private final String sourceBucketName;
    private final String sourceKey;
    private final String bucketName;
    private final String key;
    private ObjectMetadata newObjectMetadata;

    public CopyObjectRequest(String sourceBucketName, String sourceKey, String bucketName, String key) {
        this.sourceBucketName = sourceBucketName;
        this.sourceKey = sourceKey;
        this.bucketName = bucketName;
        this.key = key;
    }

    public String getSourceBucketName() {
        return sourceBucketName;
    }

    public String getSourceKey() {
        return sourceKey;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getKey() {
        return key;
    }

    public ObjectMetadata getNewObjectMetadata() {
        return newObjectMetadata;
    }

    public void setNewObjectMetadata(ObjectMetadata newObjectMetadata) {
        this.newObjectMetadata = newObjectMetadata;
    }
}
