/*
 * Stand-in for Baidu's BCE Java SDK (com.baidubce), which is not fetched here: only the members this project calls.
 */
package com.baidubce;

import java.util.UUID;

public class BceServiceException extends RuntimeException {
    private final int statusCode;
    private final String requestId = UUID.randomUUID().toString();

    public BceServiceException(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getRequestId() {
        return requestId;
    }
}
