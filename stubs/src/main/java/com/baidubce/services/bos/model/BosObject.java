/*
 * Stand-in for Baidu's BCE Java SDK (com.baidubce), which is not fetched here: only the members this project calls.
 */
package com.baidubce.services.bos.model;

import com.baidubce.services.bos.BosObjectInputStream;

public class BosObject {
    private final ObjectMetadata objectMetadata;
    private final BosObjectInputStream objectContent;

    public BosObject(ObjectMetadata objectMetadata, BosObjectInputStream objectContent) {
        this.objectMetadata = objectMetadata;
        this.objectContent = objectContent;
    }

    public ObjectMetadata getObjectMetadata() {
        return objectMetadata;
    }

    public BosObjectInputStream getObjectContent() {
        return objectContent;
    }
}
