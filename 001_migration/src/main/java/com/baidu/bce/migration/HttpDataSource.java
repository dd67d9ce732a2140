/*
 * Downloads files with HTTP GET from each descriptor's URL, using one Apache HttpClient built in
 * the constructor and shared by all requests. getFileDescriptor probes the URL with a GET and,
 * when the server gives no content length, retries with a Range request. It then builds a clone of
 * the descriptor that carries the size, content type, disposition and last-modified time. getFile
 * fetches the whole file or, for multi-part descriptors, the part's byte range, requires the
 * response length to equal the descriptor's size, and fills in an MD5 if one is missing. Bodies
 * are held only in memory, so deleteTempFile does nothing.
 */
package com.baidu.bce.migration;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpDataSource implements DataSource {
    private static final Logger logger = LoggerFactory.getLogger(HttpDataSource.class);

    /**
     * Created once per instance and reused by every call, so concurrent downloads share its
     * connection pool.
     */
    private CloseableHttpClient httpClient;
    /**
     * Starts empty and is replaced wholesale by setFileList.
     */
    private List<FileDescriptor> fileList = new ArrayList<>();

    public HttpDataSource() {
        HttpClientBuilder clientBuilder = HttpClients.custom();
        clientBuilder.setUserAgent("bce-bos/migration");
        // Allows up to 3000 simultaneous connections to a single host, so many parallel part
        // downloads from one server are not queued.
        clientBuilder.setMaxConnPerRoute(3000);
        httpClient = clientBuilder.build();
    }

    @Override
    public List<FileDescriptor> getFileList() {
        return fileList;
    }

    public void setFileList(List<FileDescriptor> fileList) {
        this.fileList = fileList;
    }

    @Override
    public byte[] getFile(FileDescriptor fd) throws Exception {
        // A pre-encoded URL in the encodedUrl aux entry is used as is; only when it is absent is
        // the descriptor's URI encoded through Utils.urlEncode.
        String url = fd.getAuxDescription("encodedUrl");
        if (StringUtils.isEmpty(url)) {
            url = Utils.urlEncode(fd.getUri(), ":/?=&", "utf8");
        }
        logger.info("get file from encoded url: {}", url);
        HttpGet httpGet = new HttpGet(url);
        httpGet.addHeader("User-Agent", "bce-bos/http_data_source");
        httpGet.setHeader("Accept", "*/*");
        // new URL throws MalformedURLException on a bad URL before any request is sent.
        httpGet.setHeader("Host", new URL(url).getHost());
        // Requesting identity encoding keeps the server from compressing the body, so the entity
        // length can be compared with the stored byte size.
        httpGet.setHeader("Accept-Encoding", "identity");

        if (fd.getTotalPartNum() > 1) {
            // The HTTP range end is inclusive, e.g. start 0 and end 1023 sends "bytes=0-1023" for
            // a 1024-byte part.
            httpGet.setHeader("Range", "bytes=" + fd.getRangeStart() + "-" + fd.getRangeEnd());
        }

        // The headers are gathered only for the debug log; the builder is then cleared and reused
        // for the response headers.
        StringBuilder sb = new StringBuilder();
        for (Header header : httpGet.getAllHeaders()) {
            sb.append(header.getName()).append(":").append(header.getValue()).append("\n");
        }
        logger.debug("request headers\n{}",sb.toString());
        sb.delete(0, sb.length());
        CloseableHttpResponse response = httpClient.execute(httpGet);

        if (response == null) {
            throw new Exception("get response error");
        }

        StatusLine statusLine = response.getStatusLine();

        logger.info("get file response status line: {}", statusLine);
        for (Header header : response.getAllHeaders()) {
            sb.append(header.getName()).append(":").append(header.getValue()).append("\n");
        }
        logger.debug("response headers\n{}",sb.toString());

        // A part request must receive 206, because a server that ignores Range answers 200 with
        // the whole body, which is rejected here. A whole-file request must receive exactly 200.
        if (fd.getTotalPartNum() > 1) {
            if (statusLine.getStatusCode() != 206) {
                logger.error("{}, get file error or http server does not support range {}", statusLine, fd);
                response.close();
                throw new Exception("get file range error, http server does NOT support range");
            }
        } else {
            if (statusLine.getStatusCode() != 200) {
                logger.error("http return code not acceptable: {}", statusLine.getStatusCode());
                response.close();
                throw new Exception("http return code not acceptable");
            }
        }

        HttpEntity entity = response.getEntity();

        // getContentLength returns -1 when the length is unknown, so a chunked response cannot
        // match a non-negative size and is rejected; the response is closed before throwing.
        long len = entity.getContentLength();
        if (len != fd.getSize()) {
            logger.error("given length not match, expect {}, actual {}", fd.getSize(), len);
            response.close();
            throw new Exception("given length not match");
        }

        InputStream is = entity.getContent();
        int off = 0;
        byte[] b = new byte[(int)len];
        try {
            // Reads continue until end of stream, each one advancing off by the number of bytes
            // actually returned.
            while (true) {
                int readCount = is.read(b, off, (int) len - off);
                if (readCount < 0) {
                    break;
                } else {
                    off += readCount;
                }
            }
        } catch (IOException e) {
            // On an I/O error, both the stream and the response are closed before rethrowing.
            is.close();
            response.close();
            throw e;
        }

        is.close();
        response.close();

        // A part read keeps any MD5 already present on the descriptor rather than recomputing it.
        if (StringUtils.isEmpty(fd.getMd5())) {// 如果已有md5值则使用之，减少md5计算
            String md5 = DigestUtils.md5Hex(b);
            fd.setMd5(md5);
        }

        return b;
    }

    @Override
    public void deleteTempFile(byte[] file, FileDescriptor fd) throws Exception {
    }

    @Override
    public FileDescriptor getFileDescriptor(FileDescriptor fd) throws Exception {
        // The URL is resolved exactly as in getFile, so both methods hit the same address.
        String url = fd.getAuxDescription("encodedUrl");
        if (StringUtils.isEmpty(url)) {
            url = Utils.urlEncode(fd.getUri(), ":/?=&", "utf8");
        }
        logger.info("get file descriptor from encoded url: {}", url);
        HttpGet req = new HttpGet(url);
        req.addHeader("User-Agent", "bce-bos/http_data_source");
        req.setHeader("Host", new URL(url).getHost());
        req.setHeader("Accept", "*/*");
        req.setHeader("Accept-Encoding", "identity");

        StringBuilder sb = new StringBuilder();
        for (Header header : req.getAllHeaders()) {
            sb.append(header.getName()).append(":").append(header.getValue()).append("\n");
        }
        logger.debug("request headers\n{}",sb.toString());
        sb.delete(0, sb.length());

        // A full GET is used, but only its status and headers are read before the response is
        // closed.
        CloseableHttpResponse response = httpClient.execute(req);

        if (response == null) {
            throw new Exception("empty response, unable to execute http request.");
        }

        StatusLine statusLine = response.getStatusLine();

        logger.debug("statusline: {}", statusLine.toString());
        for (Header header : response.getAllHeaders()) {
            sb.append(header.getName()).append(":").append(header.getValue()).append("\n");
        }
        logger.debug("response headers\n{}",sb.toString());

        // A 404 is reported as null; any other non-200 status throws.
        if (statusLine.getStatusCode() == 404) {
            logger.warn("file not found: {}", fd);
            response.close();
            return null;
        } else if (statusLine.getStatusCode() != 200) {
            logger.error("get file descriptor error, status code: {}, {}", statusLine.getStatusCode(), fd);
            response.close();
            throw new Exception("get file descriptor error, http status code is not 200");
        }

        HttpEntity entity = response.getEntity();
        if (entity == null) {
            throw new Exception("null response entity");
        }

        long len = entity.getContentLength();

        logger.debug("is chunked: {}, length: {}", entity.isChunked(), len);

        if (len < 0) {// chunked, or unknown content length
            response.close();

            logger.info("unknown content length, try to get with range request");

            // The retry asks for bytes from 0 to a fixed end offset. Under HTTP range rules, a
            // server honouring it returns 206 with the content up to the file's real end, so the
            // Content-Length becomes the file size. A 200 here is treated as an error.
            req.setHeader("Range", "bytes=0-" + String.format("%d", 5497558138880L));
            response = httpClient.execute(req);

            if (response == null) {
                throw new Exception("Empty response, unable to execute http request.");
            }

            statusLine = response.getStatusLine();
            logger.debug("statusline: {}", statusLine.toString());
            for (Header header : response.getAllHeaders()) {
                sb.append(header.getName()).append(":").append(header.getValue()).append("\n");
            }
            logger.debug("response headers\n{}",sb.toString());

            if (statusLine.getStatusCode() == 404) {
                logger.warn("file not found: {}", fd);
                response.close();
                return null;
            } else if (statusLine.getStatusCode() != 206) {
                logger.error("get file error, status code: {}, {}", statusLine.getStatusCode(), fd);
                response.close();
                throw new Exception("get file descriptor error, http status code is not 206");
            }

            entity = response.getEntity();
            if (entity == null) {
                response.close();
                throw new Exception("null response entity");
            }

            len = entity.getContentLength();

            logger.debug("is chunked: {}, length: {}", entity.isChunked(), len);

            // If even the ranged response gives no length, the size cannot be determined and the
            // call fails.
            if (len < 0) {
                response.close();
                throw new Exception("unknown content length");
            }
        }

        // All results go onto a clone, leaving the caller's descriptor unchanged.
        FileDescriptor ret = fd.clone();
        String lastModified = null;
        if (response.getLastHeader("Last-Modified") != null) {
            lastModified = response.getLastHeader("Last-Modified").getValue();
            // Last-Modified is parsed as an HTTP date in the US locale and stored as epoch
            // milliseconds. An unparsable value is dropped with a warning instead of failing the
            // call.
            java.text.SimpleDateFormat httpLastModifiedFormat =
                    new java.text.SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", java.util.Locale.US);
            try {
                Date lastModifiedDate = httpLastModifiedFormat.parse(lastModified);
                lastModified = String.format("%d", lastModifiedDate.getTime());
            } catch (Exception e) {
                lastModified = null;
                logger.warn("parse last modified error: {}", e.getMessage());
            }
        }
        String contentType = null;
        if (entity.getContentType() != null) {
            contentType = entity.getContentType().getValue();
        }
        String contentDisposition = null;
        if (response.getLastHeader("Content-Disposition") != null) {
            contentDisposition = response.getLastHeader("Content-Disposition").getValue();
        }

        // An already-partitioned descriptor returns early: the headers gathered above are not
        // attached, and getFile issues a second request only if the MD5 is missing. Any other
        // descriptor becomes a single part sized with the probed length.
        if (ret.getTotalPartNum() >= 1 && ret.getPartNum() >= 1 && ret.getSize() >= 0) {
            response.close();
            if (StringUtils.isEmpty(ret.getMd5())) {
                getFile(ret);
            }
            return ret;
        }

        ret.setPartNum(1);
        ret.setTotalPartNum(1);
        ret.setSize(len);

        // Only non-empty values are added, so a missing or empty header leaves no aux entry.
        if (!StringUtils.isEmpty(contentType)) {
            ret.addAuxDescription("contentType", contentType);
        }
        if (!StringUtils.isEmpty(lastModified)) {
            ret.addAuxDescription("lastModified", lastModified);
        }
        if (!StringUtils.isEmpty(contentDisposition)) {
            ret.addAuxDescription("contentDisposition", contentDisposition);
        }

        response.close();
        return ret;
    }
}
