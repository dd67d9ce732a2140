/*
 * Stand-in for Baidu's RTC AI-agent API (rtc-aiagent.baidubce.com), which can't be reached here. HTTPS with a key
 * made by keytool: generateAIAgentCall answers a new ai_agent_instance_id, an instance_type and a context with a
 * fresh cid and token; stopAIAgentInstance ends a known instance and answers 404 for an unknown one.
 * Start: java -cp stubs.jar com.baidu.bce.stubs.RtcApiServer PORT KEYSTORE.p12 PASSWORD
 */
package com.baidu.bce.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class RtcApiServer {
    private static final Pattern INSTANCE_ID = Pattern.compile("\"ai_agent_instance_id\"\\s*:\\s*\"?(\\d+)");

    private final AtomicLong nextId = new AtomicLong(System.currentTimeMillis());
    private final Set<Long> instances = ConcurrentHashMap.newKeySet();

    public static void main(String[] args) throws Exception {
        char[] password = args[2].toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[1])) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        RtcApiServer api = new RtcApiServer();
        server.createContext("/api/v1/aiagent/generateAIAgentCall", api::generate);
        server.createContext("/api/v1/aiagent/stopAIAgentInstance", api::stop);
        server.start();
    }

    /**
     * Reads neither the Authorization header nor the body, so any request gets a new instance; the
     * real BCE API authenticates each signed request.
     */
    private void generate(HttpExchange exchange) throws IOException {
        long id = nextId.incrementAndGet();
        instances.add(id);
        reply(exchange, 200, "{\"ai_agent_instance_id\":" + id + ",\"instance_type\":\"AI_AGENT\",\"context\":{\"cid\":"
                + (id % 100000) + ",\"token\":\"" + UUID.randomUUID() + "\"}}");
    }

    private void stop(HttpExchange exchange) throws IOException {
        Matcher m = INSTANCE_ID.matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        if (m.find() && instances.remove(Long.parseLong(m.group(1)))) {
            reply(exchange, 200, "{}");
        } else {
            reply(exchange, 404, "{\"code\":\"InstanceNotFound\",\"message\":\"no such instance\"}");
        }
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
