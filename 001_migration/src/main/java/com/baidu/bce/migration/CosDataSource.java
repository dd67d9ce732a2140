/*
 * Reads COS objects, or byte ranges of them, through a COSClient supplied by the caller, and
 * describes them as FileDescriptor values. getFileDescriptor loads object metadata into a clone of
 * the given descriptor. When that descriptor already names a part, it also calls getFile on the
 * clone so that the clone's MD5 and size get filled in. getFile takes the bucket from the
 * srcBucketName or bucketName aux entry, requests the whole object or the part's inclusive range,
 * reads it fully into memory and records an MD5 on the descriptor. setClient must be called before
 * either method, and a COS 404 is reported as a null result rather than an exception.
 */
package com.baidu.bce.migration;

import com.qcloud.cos.COSClient;
import com.qcloud.cos.exception.CosServiceException;
import com.qcloud.cos.model.COSObject;
import com.qcloud.cos.model.COSObjectInputStream;
import com.qcloud.cos.model.GetObjectRequest;
import com.qcloud.cos.model.ObjectMetadata;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CosDataSource implements DataSource {
    private static final Logger logger = LoggerFactory.getLogger(CosDataSource.class);
    /**
     * Package-visible and null until setClient is called; both fetching methods dereference it
     * directly.
     */
    COSClient client = null;
    /**
     * Only stored and returned here; this class never fills it itself.
     */
    private List<FileDescriptor> fileList;

    public COSClient getClient() {
        return client;
    }

    public void setClient(COSClient client) {
        this.client = client;
    }

    public void setFileList(List<FileDescriptor> fileList) {
        this.fileList = fileList;
    }

    @Override
    public List<FileDescriptor> getFileList() {
        return fileList;
    }

    /**
     * Equals Integer.MAX_VALUE + 1, so any size at or above it cannot be the length of the
     * int-indexed array that getFile allocates.
     */
    public static final long MAX_BLOCK_SIZE = 2147483648L;

    @Override
    public byte[] getFile(FileDescriptor fd) throws Exception {
        // srcBucketName takes priority and bucketName is the fallback; if both are empty, or the
        // object name is empty, the call fails before any request.
        String bucketName = fd.getAuxDescription("srcBucketName");
        if (StringUtils.isEmpty(bucketName)) {
            bucketName = fd.getAuxDescription("bucketName");
        }
        String objectName = fd.getName();
        if (StringUtils.isEmpty(bucketName) || StringUtils.isEmpty(objectName)) {
            logger.error("no file specifed, bucket name: {}, object name: {}", bucketName, objectName);
            throw new Exception("No file specified.");
        }

        // A part count below 1 is rejected. A count of exactly 1 means the whole object is fetched
        // with no Range.
        if (fd.getTotalPartNum() < 1) {
            logger.error("file total part number({}) not supported.\n{}", fd.getTotalPartNum(), fd);
            throw new Exception("Wrong total part number of file.");
        }
        GetObjectRequest req = new GetObjectRequest(bucketName, objectName);
        // A part's inclusive range must agree with its declared size, e.g. start 1024 and end 2047
        // gives 1024 bytes; a mismatch throws before contacting COS.
        if (fd.getTotalPartNum() > 1) {
            long start = fd.getRangeStart();
            long end = fd.getRangeEnd();
            long len = end - start + 1;
            if (len != fd.getSize()) {
                logger.error("file range({}-{}) does not match the size {}\n{}", start, end, fd.getSize(), fd);
                throw new Exception("File range does not match the size.");
            } else {
                req.setRange(start, end);
            }
        }

        COSObject obj = null;
        try {
            obj = client.getObject(req);
        } catch (CosServiceException e) {
            // Only a 404 becomes null; every other service error is logged and rethrown.
            if (e.getStatusCode() == 404) {
                logger.warn("file not found, {}", fd);
                return null;
            } else {
                logger.error("error when get file: {}", fd);
                throw e;
            }
        }

        ObjectMetadata meta = obj.getObjectMetadata();
        // For a whole-object read, COS's content length wins over the declared size, and the
        // caller's descriptor is updated in place.
        if (fd.getTotalPartNum() == 1 && fd.getSize() != meta.getContentLength()) {
            logger.warn("given file size {} does match that get from cos, use cos' size instead: {}.\n{}",
                    fd.getSize(), meta.getContentLength(), fd);
            fd.setSize(meta.getContentLength());
        }

        if (fd.getSize() >= MAX_BLOCK_SIZE) {
            logger.warn("file block is too large! {}", fd);
            // The content stream is closed before throwing so the open response is released.
            obj.getObjectContent().close();
            throw new Exception("File block is too large!");
        }

        // The array length comes from the descriptor's size, not from the stream; a size of 0
        // yields an empty array and the stream is only closed.
        byte[] ret = new byte[(int)fd.getSize()];
        if (fd.getSize() > 0) {
            COSObjectInputStream objStream = obj.getObjectContent();
            try {
                int offset = 0;
                // read may return fewer bytes than requested, so offset advances until the array
                // is full; a stream ending early (-1) becomes an IOException that is logged and
                // rethrown after the finally block closes the stream.
                while (offset < ret.length) {
                    int readLen = objStream.read(ret, offset, ret.length - offset);
                    if (readLen == -1) {
                        throw new IOException("object content ends at " + offset + " of " + ret.length + " bytes");
                    } else {
                        offset += readLen;
                    }
                }
            } catch (IOException e) {
                logger.error("error occurs when read content of object: {}", fd);
                throw e;
            } finally {
                objStream.close();
            }
        } else {
            obj.getObjectContent().close();
        }

        // A fresh MD5 of the bytes is computed when none is set or when a part is read. Otherwise,
        // COS's Base64 Content-MD5 header is converted to lowercase hex to match the md5Hex
        // format, and the existing value is kept if COS sends none.
        if (StringUtils.isEmpty(fd.getMd5()) || fd.getTotalPartNum() > 1) {
            fd.setMd5(DigestUtils.md5Hex(ret));
        } else {
            if (!StringUtils.isEmpty(meta.getContentMD5())) {
                fd.setMd5(Hex.encodeHexString(Base64.decodeBase64(meta.getContentMD5())));
            }
        }
        return ret;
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

        // Changes go to a clone, leaving the caller's descriptor untouched; getFile below mutates
        // this clone.
        FileDescriptor ret = fd.clone();

        try {
            ObjectMetadata meta = client.getObjectMetadata(bucketName, objectName);

            // The MD5 is replaced from COS metadata: null when COS reports none, otherwise the
            // same Base64-to-hex conversion that getFile uses.
            if (StringUtils.isEmpty(meta.getContentMD5())) {
                ret.setMd5(null);
            } else {
                ret.setMd5(Hex.encodeHexString(Base64.decodeBase64(meta.getContentMD5())));
            }

            // A descriptor that already has part numbers and a non-negative size is read through
            // getFile only for its side effects on the clone's MD5 and size; the returned bytes
            // are discarded. Any other descriptor becomes a single-part descriptor sized from the
            // metadata.
            if (fd.getTotalPartNum() >= 1 && fd.getPartNum() >= 1 && fd.getSize() >= 0) {
                getFile(ret);
            } else {
                ret.setSize(meta.getContentLength());
                ret.setTotalPartNum(1);
                ret.setPartNum(1);
            }

            String contentType = meta.getContentType();
            String contentDisposition = meta.getContentDisposition();
            String cacheControl = meta.getCacheControl();
            String contentMd5 = meta.getContentMD5();
            String contentEncoding = meta.getContentEncoding();
            // Only headers that COS actually returned are copied; contentMd5 keeps the raw Base64
            // form, not the hex stored as the MD5.
            if (contentType != null) {
                ret.addAuxDescription("contentType", contentType);
            }
            if (contentDisposition != null) {
                ret.addAuxDescription("contentDisposition", contentDisposition);
            }
            if (cacheControl != null) {
                ret.addAuxDescription("cacheControl", cacheControl);
            }
            if (contentEncoding != null) {
                ret.addAuxDescription("contentEncoding", contentEncoding);
            }
            if (contentMd5 != null) {
                ret.addAuxDescription("contentMd5", contentMd5);
            }

            Map<String, String> userMeta = meta.getUserMetadata();
            // Each user metadata entry is stored under Constants.BOS_USER_META_PREFIX plus its
            // original key.
            for (Map.Entry<String, String> each : userMeta.entrySet()) {
                ret.addAuxDescription(Constants.BOS_USER_META_PREFIX + each.getKey(), each.getValue());
            }

            // The modification time is stored as epoch milliseconds in decimal text.
            ret.addAuxDescription("lastModified", String.format("%d", meta.getLastModified().getTime()));
            return ret;
        } catch (CosServiceException e) {
            // As in getFile, a 404 returns null and other service errors propagate after logging.
            if (e.getStatusCode() == 404) {
                logger.warn("src not found: {}", fd);
                return null;
            } else {
                logger.error("{}", e.getMessage());
                throw e;
            }
        }
    }
}
