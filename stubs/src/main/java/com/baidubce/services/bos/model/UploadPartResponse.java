/*
 * Stand-in for Baidu's BCE Java SDK (com.baidubce), which is not fetched here: only the members this project calls.
 */
package com.baidubce.services.bos.model;

public class UploadPartResponse {
    private final String eTag;

    public UploadPartResponse(String eTag) {
        this.eTag = eTag;
    }

    public String getETag() {
        return eTag;
    }
}
