/*
 * Sends a JSON POST through the shared RestTemplate bean with caller-supplied headers, and returns
 * the response body as a string.
 */
package com.baidu.bce.rtc.userserver.util;

import java.util.Map;

import javax.annotation.Resource;

import lombok.extern.slf4j.Slf4j;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

@Slf4j
@Component
public class HttpClientUtil {

    @Resource
    private RestTemplate restTemplate;

    /**
     * POST 一个 JSON 请求体，返回应答体.
     */
    public String postJson(String url, Object body, Map<String, String> headers) {
        HttpHeaders httpHeaders = new HttpHeaders();
        // Each map entry becomes a single header value, replacing any default already set for that
        // name.
        httpHeaders.setAll(headers);
        log.debug("POST {}", url);
        // With the default error handler, a 4xx or 5xx reply throws instead of returning, so only
        // 2xx bodies reach the caller; an empty body gives null.
        return restTemplate.postForEntity(url, new HttpEntity<>(body, httpHeaders), String.class).getBody();
    }
}
