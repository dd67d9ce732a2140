/*
 * Stand-in for Baidu's BCE Java SDK (com.baidubce), which is not fetched here: only the members this project calls.
 */
package com.baidubce.services.bos.model;

public class InitiateMultipartUploadResponse {
    private final String uploadId;

    public InitiateMultipartUploadResponse(String uploadId) {
        this.uploadId = uploadId;
    }

    public String getUploadId() {
        return uploadId;
    }
}
