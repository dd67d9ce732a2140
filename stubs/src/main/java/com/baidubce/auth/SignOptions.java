/*
 * Stand-in for Baidu's BCE Java SDK (com.baidubce), which is not fetched here: only the members this project calls.
 */
package com.baidubce.auth;

import java.util.Set;

public class SignOptions {
    private Set<String> headersToSign;
    private int expirationInSeconds = 1800;

    public Set<String> getHeadersToSign() {
        return headersToSign;
    }

    public void setHeadersToSign(Set<String> headersToSign) {
        this.headersToSign = headersToSign;
    }

    public int getExpirationInSeconds() {
        return expirationInSeconds;
    }
}
