/*
 * Stand-in for the object storage servers that the migration reads from (OSS, S3, KS3, COS, FDS, Kodo and plain
 * HTTP), which can't be reached here. It serves a folder: each sub-folder a bucket, each file in it an object.
 * GET (a Range gives 206 with Content-Range), HEAD, FDS's GET ...?metadata and OSS's list objects; the ETag is the
 * MD5; a missing object is 404 with an XML error whose Code is NoSuchKey. The bucket is the Host's first label when
 * that names a bucket folder (COS's BUCKET.cos.REGION.myqcloud.com, KS3's BUCKET.ENDPOINT), else the first path
 * segment. Start: java -cp stubs.jar com.baidu.bce.stubs.StorageServer PORT FOLDER
 * It speaks plain HTTP/1.1 on a ServerSocket, one request a connection, since com.sun.net.httpserver rewrites the
 * case of header names and COS's SDK matches them case-sensitively.
 */
package com.baidu.bce.stubs;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class StorageServer implements Closeable {
    private static final DateTimeFormatter HTTP_DATE =
            DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter ISO_DATE =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    private final ServerSocket serverSocket;
    private final Path root;

    private StorageServer(int port, File root) throws IOException {
        this.serverSocket = new ServerSocket(port);
        this.root = root.toPath();
    }

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]), new File(args[1]));
        Thread.currentThread().join();
    }

    public static StorageServer start(int port, File root) throws IOException {
        StorageServer server = new StorageServer(port, root);
        Thread acceptor = new Thread(server::accept);
        acceptor.setDaemon(true);
        acceptor.start();
        return server;
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread worker = new Thread(() -> serve(socket));
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    /** one request a connection: reads the request line and headers, answers, closes. */
    private void serve(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String[] requestLine = in.readLine().split(" ");
            Map<String, String> requestHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                int colon = line.indexOf(':');
                requestHeaders.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
            Response response = new Response();
            try {
                handle(requestLine[0], URI.create(requestLine[1]), requestHeaders, response);
            } catch (Exception e) {
                response.error(500, "InternalError", e.toString());
            }
            StringBuilder head = new StringBuilder("HTTP/1.1 " + response.status + " "
                    + (response.status < 300 ? "OK" : "Error") + "\r\n");
            response.headers.putIfAbsent("Content-Length", String.valueOf(response.length));
            response.headers.put("Connection", "close");
            for (Map.Entry<String, String> header : response.headers.entrySet()) {
                head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
            }
            OutputStream out = s.getOutputStream();
            out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
            if (!"HEAD".equals(requestLine[0]) && response.body != null) {
                out.write(response.body, response.offset, response.length);
            }
            out.flush();
        } catch (Exception e) {
            // the client went away
        }
    }

    private static class Response {
        int status = 200;
        Map<String, String> headers = new LinkedHashMap<>();
        byte[] body;
        int offset;
        int length;

        void send(int status, byte[] body, int offset, int length) {
            this.status = status;
            this.body = body;
            this.offset = offset;
            this.length = length;
        }

        void error(int status, String code, String message) {
            headers.put("Content-Type", "application/xml");
            byte[] xml = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>"
                    + escape(message) + "</Message><RequestId>stub</RequestId></Error>").getBytes(StandardCharsets.UTF_8);
            send(status, xml, 0, xml.length);
        }
    }

    private void handle(String method, URI uri, Map<String, String> requestHeaders, Response response)
            throws Exception {
        String host = requestHeaders.getOrDefault("Host", "").replaceFirst(":\\d+$", "");
        String path = uri.getPath().replaceFirst("^/", "");
        String label = host.split("\\.")[0];
        String bucket;
        String key;
        if (!host.matches("[\\d.]+|localhost") && !label.isEmpty() && Files.isDirectory(root.resolve(label))) {
            bucket = label;
            key = path;
        } else {
            int slash = path.indexOf('/');
            bucket = slash < 0 ? path : path.substring(0, slash);
            key = slash < 0 ? "" : path.substring(slash + 1);
        }
        Map<String, String> query = query(uri.getRawQuery());
        Path bucketDir = root.resolve(bucket);
        if (key.isEmpty() && "GET".equals(method) && !bucket.isEmpty() && Files.isDirectory(bucketDir)) {
            listObjects(bucket, bucketDir, query, response);
            return;
        }
        Path object = bucketDir.resolve(key);
        if (bucket.isEmpty() || key.isEmpty() || !Files.isRegularFile(object)) {
            response.error(404, "NoSuchKey", "The specified key does not exist.");
            return;
        }
        byte[] data = Files.readAllBytes(object);
        Map<String, String> headers = response.headers;
        headers.put("ETag", "\"" + md5Hex(data) + "\"");
        headers.put("Last-Modified", HTTP_DATE.format(Files.getLastModifiedTime(object).toInstant()));
        String contentType = URLConnection.guessContentTypeFromName(key);
        headers.put("Content-Type", contentType == null ? "application/octet-stream" : contentType);
        headers.put("Accept-Ranges", "bytes");
        if (query.containsKey("metadata")) {
            headers.put("x-xiaomi-meta-content-length", String.valueOf(data.length));
            return;
        }
        int start = 0;
        int end = data.length - 1;
        String range = requestHeaders.get("Range");
        // Only bytes=START- and bytes=START-END are read. A suffix range such as bytes=-500 fails
        // to parse and is answered with a 500, whereas S3 and OSS return the last 500 bytes. A
        // start past the end gets none of the 416 answers those services give.
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring("bytes=".length()).split("-", 2);
            start = Integer.parseInt(bounds[0]);
            if (!bounds[1].isEmpty()) {
                end = Math.min(end, Integer.parseInt(bounds[1]));
            }
            headers.put("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
            response.send(206, data, start, end - start + 1);
            return;
        }
        response.send(200, data, 0, data.length);
    }

    private static void listObjects(String bucket, Path bucketDir, Map<String, String> query, Response response)
            throws Exception {
        // No delimiter is read, so every key under the prefix is listed flat with no
        // CommonPrefixes, unlike OSS, which groups keys by a given delimiter.
        String prefix = query.getOrDefault("prefix", "");
        String marker = query.getOrDefault("marker", "");
        int maxKeys = Integer.parseInt(query.getOrDefault("max-keys", "1000"));
        boolean urlEncoded = "url".equals(query.get("encoding-type"));
        List<Path> files;
        try (Stream<Path> walk = Files.walk(bucketDir)) {
            files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ListBucketResult>");
        xml.append("<Name>").append(bucket).append("</Name><Prefix>").append(escape(prefix))
                .append("</Prefix><Marker>").append(escape(marker)).append("</Marker><MaxKeys>").append(maxKeys)
                .append("</MaxKeys>");
        StringBuilder contents = new StringBuilder();
        int count = 0;
        String last = null;
        boolean truncated = false;
        for (Path file : files) {
            String key = bucketDir.relativize(file).toString().replace(File.separatorChar, '/');
            // Files whose name starts with a dot are left out of listings, while a real bucket
            // lists such keys like any other.
            if (!key.startsWith(prefix) || key.compareTo(marker) <= 0 || file.getFileName().toString().startsWith(".")) {
                continue;
            }
            if (count == maxKeys) {
                truncated = true;
                break;
            }
            count++;
            last = key;
            String listedKey = urlEncoded ? URLEncoder.encode(key, StandardCharsets.UTF_8).replace("+", "%20") : key;
            contents.append("<Contents><Key>").append(escape(listedKey)).append("</Key><LastModified>")
                    .append(ISO_DATE.format(Files.getLastModifiedTime(file).toInstant()))
                    .append("</LastModified><ETag>\"").append(md5Hex(Files.readAllBytes(file)))
                    .append("\"</ETag><Type>Normal</Type><Size>").append(Files.size(file))
                    .append("</Size><StorageClass>Standard</StorageClass>")
                    .append("<Owner><ID>stub</ID><DisplayName>stub</DisplayName></Owner></Contents>");
        }
        xml.append("<IsTruncated>").append(truncated).append("</IsTruncated>");
        if (truncated) {
            xml.append("<NextMarker>").append(escape(last)).append("</NextMarker>");
        }
        if (urlEncoded) {
            xml.append("<EncodingType>url</EncodingType>");
        }
        xml.append(contents).append("</ListBucketResult>");
        response.headers.put("Content-Type", "application/xml");
        byte[] body = xml.toString().getBytes(StandardCharsets.UTF_8);
        response.send(200, body, 0, body.length);
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String md5Hex(byte[] data) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(data));
    }
}
