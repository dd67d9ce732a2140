/*
 * Stand-in for Baidu's BCE Java SDK (com.baidubce), which is not fetched here: only the members this project calls.
 */
package com.baidubce.http;

public enum HttpMethodName {
    GET, POST, PUT, DELETE, HEAD
}
