/*
 * Stand-in for Baidu's BCE Java SDK (com.baidubce), which is not fetched here: only the members this project calls.
 */
package com.baidubce.services.bos.model;

public class InitiateMultipartUploadRequest {
    private final String bucketName;
    private final String key;
    private ObjectMetadata objectMetadata = new ObjectMetadata();
    /**
     * Kept with no getter in this stub; the SDK class also offers getStorageClass.
     */
    private String storageClass;

    public InitiateMultipartUploadRequest(String bucketName, String key) {
        this.bucketName = bucketName;
        this.key = key;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getKey() {
        return key;
    }

    public ObjectMetadata getObjectMetadata() {
        return objectMetadata;
    }

    public void setObjectMetadata(ObjectMetadata objectMetadata) {
        this.objectMetadata = objectMetadata;
    }

    public InitiateMultipartUploadRequest withStorageClass(String storageClass) {
        this.storageClass = storageClass;
        return this;
    }
}
