/*
 * Reads source files over plain HTTP: a HEAD request sizes a file, and a GET, with a byte Range
 * for a part, pulls the whole file or one part into memory. Both requests go through one HTTP
 * client built in the constructor. getFileDescriptor works on a clone of the given descriptor.
 * When that clone already names a part and has no MD5, it calls getFile, which fills in the
 * clone's digest.
 */
package com.baidu.bce.migration;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHeaders;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpHeadDataSource implements DataSource {

    private static final Logger logger = LoggerFactory.getLogger(HttpHeadDataSource.class);
    /**
     * One client serves every request; each response is closed once it is read or rejected.
     */
    private CloseableHttpClient httpClient;
    private List<FileDescriptor> fileList;

    public HttpHeadDataSource() {
        fileList = new ArrayList<FileDescriptor>();
        HttpClientBuilder clientBuilder = HttpClients.custom();
        clientBuilder.setUserAgent("bce-bos/migration");
        // Lets up to 3000 connections run at once to a single host.
        clientBuilder.setMaxConnPerRoute(3000);
        this.httpClient = clientBuilder.build();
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
        HttpGet httpGet = new HttpGet(fd.getUri());
        // Only multi-part descriptors send a Range; rangeStart 0 and rangeEnd 1048575 give
        // "bytes=0-1048575", an inclusive span of 1048576 bytes.
        if (fd.getTotalPartNum() > 1) {
            httpGet.setHeader("Range", "bytes=" + fd.getRangeStart() + "-" + fd.getRangeEnd());
        }
        CloseableHttpResponse response = this.httpClient.execute(httpGet);
        if (response == null) {
            throw new Exception("get response error");
        }
        StatusLine statusLine = response.getStatusLine();
        // A ranged request must come back 206. A server that ignores Range answers 200 with the
        // whole body, and that answer is refused rather than stored as one part. A whole-file
        // request accepts only 200.
        if (fd.getTotalPartNum() > 1 &&
                statusLine.getStatusCode() != 206) {
            logger.error("http server does not support range {}", fd);
            response.close();
            throw new Exception("get file range error, http server does NOT support range");
        } else if (fd.getTotalPartNum() <= 1 && statusLine.getStatusCode() != HttpStatus.SC_OK) {
            logger.error("http return code not acceptable: {}", statusLine.getStatusCode());
            response.close();
            throw new Exception("http return code not acceptable");
        }
        HttpEntity entity = response.getEntity();
        long len = entity.getContentLength();
        // The entity length must equal the descriptor's size. For a part that size is the range
        // length, so a short or oversized reply fails before the buffer is allocated.
        if (len != fd.getSize()) {
            logger.error("given length not match, expect {}, actual {}", fd.getSize(), len);
            response.close();
            throw new Exception("given length not match");
        }
        InputStream is = entity.getContent();
        int off = 0;
        byte[] b = new byte[(int) len];
        try {
            // read may return fewer bytes than asked, so the loop keeps reading until the buffer
            // is full or the stream ends.
            while (off < len) {
                int readCount = is.read(b, off, (int) len - off);
                if (readCount < 0) {
                    break;
                }
                off += readCount;
            }
        } finally {
            response.close();
        }
        // An MD5 already on the descriptor is kept. Otherwise the digest of these bytes is stored
        // on fd, and this is how getFileDescriptor gets one.
        if (StringUtils.isEmpty(fd.getMd5())) {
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
        HttpHead httpHead = new HttpHead(fd.getUri());
        CloseableHttpResponse response = this.httpClient.execute(httpHead);
        StatusLine statusLine = response.getStatusLine();
        // A 404 is reported as null instead of an exception.
        if (statusLine.getStatusCode() == HttpStatus.SC_NOT_FOUND) {
            logger.warn("file not found: {}", fd);
            response.close();
            return null;
        }
        Header contentLength = response.getFirstHeader(HttpHeaders.CONTENT_LENGTH);
        if (contentLength == null) {
            response.close();
            throw new Exception("no content length");
        }
        // The length is parsed before the status check. So a non-200 reply that lacks
        // Content-Length fails with "no content length".
        long len = Long.parseLong(contentLength.getValue());
        response.close();

        if (statusLine.getStatusCode() != HttpStatus.SC_OK) {
            logger.error("get file error, status code: {}, {}", statusLine.getStatusCode(), fd);
            throw new Exception("get file error, http status code is not 200");
        }

        FileDescriptor ret = fd.clone();
        // A descriptor that already names a part (part numbers at least 1, size not negative)
        // keeps its size and range. Any other descriptor becomes part 1 of 1, sized from the HEAD
        // reply; Content-Length 5000 gives size 5000.
        if (ret.getTotalPartNum() >= 1 && ret.getPartNum() >= 1 && ret.getSize() >= 0L) {
            if (StringUtils.isEmpty(ret.getMd5())) {
                getFile(ret);
            }

            return ret;
        } else {
            ret.setPartNum(1);
            ret.setTotalPartNum(1);
            ret.setSize(len);
            return ret;
        }
    }
}
