/*
 * Stand-in for Baidu's BCE Java SDK (com.baidubce), which is not fetched here: only the members this project calls.
 */
package com.baidubce.services.bos.model;

import java.io.InputStream;

public class PutObjectRequest {
    private final String bucketName;
    private final String key;
    private final InputStream inputStream;
    private ObjectMetadata objectMetadata = new ObjectMetadata();
    /**
     * Kept with no getter in this stub; the SDK class also offers getStorageClass.
     */
    private String storageClass;

    public PutObjectRequest(String bucketName, String key, InputStream inputStream) {
        this.bucketName = bucketName;
        this.key = key;
        this.inputStream = inputStream;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getKey() {
        return key;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public ObjectMetadata getObjectMetadata() {
        return objectMetadata;
    }

    public void setObjectMetadata(ObjectMetadata objectMetadata) {
        this.objectMetadata = objectMetadata;
    }

    public PutObjectRequest withStorageClass(String storageClass) {
        this.storageClass = storageClass;
        return this;
    }
}
