/*
 * Stand-in for Baidu's BCE Java SDK (com.baidubce), which is not fetched here: only the members this project calls.
 */
package com.baidubce.services.bos;

import com.baidubce.auth.BceCredentials;

public class BosClientConfiguration {
    private BceCredentials credentials;
    private String endpoint;
    private int connectionTimeoutInMillis;

    public BceCredentials getCredentials() {
        return credentials;
    }

    public void setCredentials(BceCredentials credentials) {
        this.credentials = credentials;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public int getConnectionTimeoutInMillis() {
        return connectionTimeoutInMillis;
    }

    /**
     * Starts at 0 in this stub, while the SDK's configuration has a nonzero default.
     */
    public void setConnectionTimeoutInMillis(int connectionTimeoutInMillis) {
        this.connectionTimeoutInMillis = connectionTimeoutInMillis;
    }
}
