/*
 * Stand-in for Baidu's BCE Java SDK (com.baidubce), which is not fetched here: only the members this project calls.
 */
package com.baidubce.auth;

public class DefaultBceCredentials implements BceCredentials {
    private final String accessKeyId;
    private final String secretKey;

    /**
     * This stub takes null or empty keys, unlike the SDK, which rejects them.
     */
    public DefaultBceCredentials(String accessKeyId, String secretKey) {
        this.accessKeyId = accessKeyId;
        this.secretKey = secretKey;
    }

    @Override
    public String getAccessKeyId() {
        return accessKeyId;
    }

    @Override
    public String getSecretKey() {
        return secretKey;
    }
}
