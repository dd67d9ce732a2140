/*
 * Reads objects from a Kodo bucket. getFileDescriptor asks the BucketManager for the file's size
 * and MIME type. getFile downloads the whole object, or one inclusive byte range, through a signed
 * private download URL built from srcEndpoint and the encoded key. Client, Auth, BucketManager and
 * srcEndpoint are all set by setters and must be in place first. Error codes 404 and 612 both
 * count as a missing file and give null. getFile only checks that a bucket is named; the download
 * URL does not use it.
 */
package com.baidu.bce.migration;

import com.qiniu.common.QiniuException;
import com.qiniu.http.Client;
import com.qiniu.http.Response;
import com.qiniu.storage.BucketManager;
import com.qiniu.storage.model.FileInfo;
import com.qiniu.util.Auth;
import com.qiniu.util.StringMap;

import java.util.List;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KodoDataSource implements DataSource {
    private static final Logger logger = LoggerFactory.getLogger(KodoDataSource.class);
    Client client = null;
    Auth auth;
    BucketManager bucketManager;
    String srcEndpoint;
    private List<FileDescriptor> fileList;

    /**
     * 2 GiB as a long; any size at or above it is refused before the download.
     */
    public static final long MAX_BLOCK_SIZE = 2L * 1024 * 1024 * 1024;
    public Client getClient() {
        return client;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    public Auth getAuth() {
        return auth;
    }

    public void setAuth(Auth auth) {
        this.auth = auth;
    }

    public BucketManager getBucketManager() { return bucketManager; }

    public void setBucketManager(BucketManager bucketManager) { this.bucketManager = bucketManager; }

    public String getSrcEndpoint() {
        return srcEndpoint;
    }

    public void setSrcEndpoint(String srcEndpoint) {
        this.srcEndpoint = srcEndpoint;
    }

    public void setFileList(List<FileDescriptor> fileList) {
        this.fileList = fileList;
    }

    @Override
    public List<FileDescriptor> getFileList() {
        return fileList;
    }

    @Override
    public byte[] getFile(FileDescriptor fd) throws Exception {
        String bucketName = fd.getAuxDescription("srcBucketName");
        if (StringUtils.isEmpty(bucketName)) {
            bucketName = fd.getAuxDescription("bucketName");
        }
        String objectName = fd.getName();
        if (StringUtils.isEmpty(bucketName) || StringUtils.isEmpty(objectName)) {
            logger.error("no file specifed, bucket name: {}, object name: {}", bucketName, objectName);
            throw new Exception("No file specified.");
        }

        if (fd.getTotalPartNum() < 1) {
            logger.error("file total part number({}) not supported.\n{}", fd.getTotalPartNum(), fd);
            throw new Exception("Wrong total part number of file.");
        }

        StringMap headers = new StringMap();
        // The key is passed through Utils.urlEncode and appended to srcEndpoint. auth signs the
        // URL with a lifetime of 60 * 60 = 3600 seconds.
        String url = auth.privateDownloadUrl(srcEndpoint + Utils.urlEncode(objectName, "/", "utf8"), 60 * 60);

        // For a part, the inclusive range must match the size: 0-1023 requires size 1024. It is
        // sent as a Range header.
        if (fd.getTotalPartNum() > 1) {
            long start = fd.getRangeStart();
            long end = fd.getRangeEnd();
            long len = end - start + 1;
            if (len != fd.getSize()) {
                logger.error("file range({}-{}) does not match the size {}\n{}", start, end, fd.getSize(), fd);
                throw new Exception("File range does not match the size.");
            }

            headers.put("Range", "bytes=" + start + "-" + end);
        }
        // Unlike the KS3 source, the size limit is checked against the given size before any
        // request is made.
        if (fd.getSize() >= MAX_BLOCK_SIZE) {
            logger.warn("file block is too large! {}", fd);
            throw new Exception("File block is too large!");
        }

        Response response = null;

        try {
            response = client.get(url, headers);
        } catch (QiniuException e) {
            if (e.code() == 404 || e.code() == 612) {
                logger.warn("file not found, {}", fd);
                return null;
            }
            logger.error("error when get file: {}", fd);
            throw e;
        }

        // For a whole file, the body length replaces the given size. The body is already fully in
        // memory at this point.
        if (fd.getTotalPartNum() == 1 && fd.getSize() != response.body().length) {
            logger.warn("given file size {} does match that get from kodo, use kodo' size instead: {}.\n{}", fd.getSize(), response.body().length, fd);
            fd.setSize(response.body().length);
        }
        // The MD5 is computed only when none is set, and that holds for parts as well.
        if (StringUtils.isEmpty(fd.getMd5())) {
            fd.setMd5(DigestUtils.md5Hex(response.body()));
        }
        return response.body();
    }

    @Override
    public void deleteTempFile(byte[] file, FileDescriptor fd) throws Exception {
    }

    @Override
    public FileDescriptor getFileDescriptor(FileDescriptor fd) throws Exception {
        String bucketName = fd.getAuxDescription("srcBucketName");
        if (StringUtils.isEmpty(bucketName)) {
            bucketName = fd.getAuxDescription("bucketName");
        }
        String objectName = fd.getName();
        FileDescriptor ret = fd.clone();

        try {
            FileInfo fileInfo = bucketManager.stat(bucketName, objectName);
            // A descriptor that already names a part is downloaded, so its clone gets an MD5 when
            // it had none. Any other descriptor becomes a single part sized by fsize from the stat
            // result.
            if (fd.getTotalPartNum() >= 1 && fd.getPartNum() >= 1 && fd.getSize() >= 0L) {
                getFile(ret);
            } else {
                ret.setSize(fileInfo.fsize);
                ret.setTotalPartNum(1);
                ret.setPartNum(1);
            }

            String contentType = fileInfo.mimeType;
            if (contentType != null) {
                ret.addAuxDescription("contentType", contentType);
            }

            return ret;
        } catch (QiniuException e) {
            if (e.code() == 404 || e.code() == 612) {
                logger.warn("src not found: {}", fd);
                return null;
            }
            logger.error("{}", e.error());
            throw e;
        }
    }
}
