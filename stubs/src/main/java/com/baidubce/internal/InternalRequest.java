/*
 * Stand-in for Baidu's BCE Java SDK (com.baidubce), which is not fetched here: only the members this project calls.
 */
package com.baidubce.internal;

import com.baidubce.http.HttpMethodName;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

public class InternalRequest {
    private final HttpMethodName httpMethod;
    private final URI uri;
    private final Map<String, String> headers = new HashMap<>();

    public InternalRequest(HttpMethodName httpMethod, URI uri) {
        this.httpMethod = httpMethod;
        this.uri = uri;
    }

    public HttpMethodName getHttpMethod() {
        return httpMethod;
    }

    public URI getUri() {
        return uri;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }
}
