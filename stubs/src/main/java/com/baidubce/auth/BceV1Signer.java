/*
 * Stand-in for Baidu's BCE Java SDK (com.baidubce), which is not fetched here: only the members this project calls.
 * Signs with bce-auth-v1 as Baidu Cloud's public API documentation describes it.
 */
package com.baidubce.auth;

import com.baidubce.internal.InternalRequest;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class BceV1Signer {
    private static final DateTimeFormatter TIMESTAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'");

    public void sign(InternalRequest request, BceCredentials credentials, SignOptions options) {
        URI uri = request.getUri();
        String host = uri.getHost();
        if (uri.getPort() != -1) {
            host += ":" + uri.getPort();
        }
        request.addHeader("Host", host);

        String timestamp = ZonedDateTime.now(ZoneOffset.UTC).format(TIMESTAMP);
        String authStringPrefix = "bce-auth-v1/" + credentials.getAccessKeyId() + "/" + timestamp + "/"
                + options.getExpirationInSeconds();
        String signingKey = hmacSha256Hex(credentials.getSecretKey(), authStringPrefix);

        // When no headers are named, this stub signs only host, while the SDK by default also
        // signs content-length, content-type, content-md5 and any x-bce- header present.
        Set<String> headersToSign = options.getHeadersToSign() == null
                ? Collections.singleton("host") : options.getHeadersToSign();
        TreeMap<String, String> canonicalHeaders = new TreeMap<>();
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            String name = header.getKey().trim().toLowerCase(Locale.ROOT);
            if (headersToSign.contains(name) && header.getValue() != null && !header.getValue().trim().isEmpty()) {
                canonicalHeaders.put(uriEncode(name, true), uriEncode(header.getValue().trim(), true));
            }
        }
        List<String> headerLines = new ArrayList<>();
        for (Map.Entry<String, String> header : canonicalHeaders.entrySet()) {
            headerLines.add(header.getKey() + ":" + header.getValue());
        }
        Collections.sort(headerLines);

        String path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
        String canonicalRequest = request.getHttpMethod().name() + "\n" + uriEncode(path, false) + "\n"
                + canonicalQueryString(uri.getQuery()) + "\n" + String.join("\n", headerLines);
        String signature = hmacSha256Hex(signingKey, canonicalRequest);

        request.addHeader("Authorization", authStringPrefix + "/"
                + String.join(";", new TreeSet<>(canonicalHeaders.keySet())) + "/" + signature);
    }

    private static String canonicalQueryString(String query) {
        if (query == null || query.isEmpty()) {
            return "";
        }
        List<String> pairs = new ArrayList<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            if (!"authorization".equalsIgnoreCase(key)) {
                pairs.add(uriEncode(key, true) + "=" + uriEncode(value, true));
            }
        }
        Collections.sort(pairs);
        return String.join("&", pairs);
    }

    private static String uriEncode(String value, boolean encodeSlash) {
        StringBuilder sb = new StringBuilder();
        for (byte b : value.getBytes(StandardCharsets.UTF_8)) {
            char c = (char) (b & 0xff);
            if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
                    || c == '-' || c == '.' || c == '_' || c == '~' || (c == '/' && !encodeSlash)) {
                sb.append(c);
            } else {
                sb.append(String.format("%%%02X", b & 0xff));
            }
        }
        return sb.toString();
    }

    private static String hmacSha256Hex(String key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
