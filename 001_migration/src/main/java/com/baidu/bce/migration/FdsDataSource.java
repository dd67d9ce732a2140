/*
 * Reads FDS objects, or byte ranges of them, through a GalaxyFDS client supplied by the caller,
 * and turns their metadata into FileDescriptor values. getFileDescriptor loads metadata into a
 * clone of the given descriptor. When that descriptor already names a part, it also calls getFile
 * on the clone so that the clone's MD5 is computed. getFile picks the bucket from srcBucketName or
 * bucketName, opens the object at the part's start offset and reads exactly the descriptor's size
 * into memory. A not-found object is detected by "status=404" in the client exception's message
 * and reported as null. Other Throwables are wrapped in a plain Exception that carries only their
 * text.
 */
package com.baidu.bce.migration;

import com.xiaomi.infra.galaxy.fds.client.GalaxyFDS;
import com.xiaomi.infra.galaxy.fds.client.exception.GalaxyFDSClientException;
import com.xiaomi.infra.galaxy.fds.client.model.FDSObject;
import com.xiaomi.infra.galaxy.fds.client.model.FDSObjectInputStream;
import com.xiaomi.infra.galaxy.fds.model.FDSObjectMetadata;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FdsDataSource implements  DataSource {
    private static final Logger logger = LoggerFactory.getLogger(FdsDataSource.class);
    /**
     * Package-visible and null until setClient is called.
     */
    GalaxyFDS client = null;
    /**
     * Only stored and returned; this class never fills it.
     */
    private List<FileDescriptor> fileList;

    public GalaxyFDS getClient() {
        return client;
    }

    public void setClient(GalaxyFDS client) {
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
     * Integer.MAX_VALUE + 1: sizes from here on cannot fit the int-cast array length used below.
     */
    public static final long MAX_BLOCK_SIZE = 2147483648L;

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
        // start stays 0 for a single-part read, so the object is opened from its beginning. For a
        // part it is the range start, and the inclusive range must match the size, e.g. 2048 to
        // 4095 for size 2048.
        long start = 0;
        if (fd.getTotalPartNum() > 1) {
            start = fd.getRangeStart();

            long end = fd.getRangeEnd();
            long len = end - start + 1;
            if (len != fd.getSize()) {
                logger.error("file range({}-{}) does not match the size {}\n{}", start, end, fd.getSize(), fd);
                throw new Exception("File range does not match the size.");
            }
        }

        // The size limit is checked on the declared size, before any request is made.
        if (fd.getSize() >= MAX_BLOCK_SIZE) {
            logger.warn("file block is too large! {}", fd);
            throw new Exception("File block is too large!");
        }

        FDSObject obj = null;
        try {
            // Only a start offset is passed, not an end; how many bytes are consumed is bounded by
            // the array length allocated below.
            obj = client.getObject(bucketName, objectName, start);
        } catch (GalaxyFDSClientException e) {
            // A 404 is recognised by matching the substring "status=404" in the exception message.
            if (e.getMessage().contains("status=404")) {
                logger.warn("src not found: {}", fd);
                return null;
            } else {
                logger.error("{}", e.toString());
                throw e;
            }
        } catch (Throwable t) {
            logger.error("{}", t.toString());
            throw new Exception(t.toString());
        }

        // When the size is 0, the content stream is not read and an empty array is returned.
        byte[] ret = new byte[(int)fd.getSize()];
        if (fd.getSize() > 0) {
            FDSObjectInputStream objStream = obj.getObjectContent();
            int totalReadLen = 0;
            int readLen = 0;
            try {
                // The loop stops when read returns 0 or -1 or the array is full. Fewer bytes than
                // the size raises an IOException, and finally closes the stream in every case.
                while((readLen = objStream.read(ret, totalReadLen, ret.length - totalReadLen)) > 0) {
                    totalReadLen += readLen;
                }
                if (totalReadLen < ret.length) {
                    throw new IOException("object content ends at " + totalReadLen + " of " + ret.length + " bytes");
                }
            } finally {
                objStream.close();
            }
        }

        // An MD5 of the bytes is computed when none is set or when a part is read; a whole-object
        // read with an MD5 already set keeps it as is.
        if (StringUtils.isEmpty(fd.getMd5()) || fd.getTotalPartNum() > 1) {
            fd.setMd5(DigestUtils.md5Hex(ret));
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

        // The caller's descriptor stays untouched; all updates, including those made by getFile
        // below, land on this clone.
        FileDescriptor ret = fd.clone();

        try {
            FDSObjectMetadata meta = client.getObjectMetadata(bucketName, objectName);

            // The metadata's content MD5 is stored exactly as returned, with no re-encoding, or as
            // null when it is empty.
            if (StringUtils.isEmpty(meta.getContentMD5())) {
                ret.setMd5(null);
            } else {
                ret.setMd5(meta.getContentMD5());
            }

            // Descriptors with part numbers and a non-negative size go through getFile just to set
            // the clone's MD5; the bytes are discarded. Anything else becomes a single part sized
            // from the metadata.
            if (fd.getTotalPartNum() >= 1 && fd.getPartNum() >= 1 && fd.getSize() >= 0) {
                getFile(ret);
            } else {
                ret.setSize(meta.getContentLength());
                ret.setTotalPartNum(1);
                ret.setPartNum(1);
            }

            String contentType = meta.getContentType();
            String cacheControl = meta.getCacheControl();
            String contentMd5 = meta.getContentMD5();
            String contentEncoding = meta.getContentEncoding();
            if (contentType != null) {
                ret.addAuxDescription("contentType", contentType);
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

            // The raw metadata is walked for everything else. Headers already copied above and
            // last-modified are skipped, and content-disposition is renamed to contentDisposition.
            // The content-length meta key overrides the size only for single-part descriptors.
            // Every remaining key is stored with Constants.BOS_USER_META_PREFIX.
            Map<String, String> userMeta = meta.getRawMetadata();
            for (Map.Entry<String, String> each : userMeta.entrySet()) {
                if (each.getKey().equals("content-type") || each.getKey().equals("cache-control")
                        || each.getKey().equals("content-md5") || each.getKey().equals("content-encoding")
                        || each.getKey().equals("last-modified")) {
                    continue;
                } else if (each.getKey().equals("content-disposition")){
                    ret.addAuxDescription("contentDisposition", each.getValue());
                } else if (each.getKey().equals("x-xiaomi-meta-content-length")) {
                    if (ret.getTotalPartNum() <= 1) {
                        // A non-numeric value makes Long.parseLong throw, which the Throwable
                        // handler below turns into a plain Exception.
                        ret.setSize(Long.parseLong(each.getValue()));
                    }
                } else {
                    ret.addAuxDescription(Constants.BOS_USER_META_PREFIX + each.getKey(), each.getValue());
                }
            }

            // The modification time is stored as epoch milliseconds in decimal text.
            ret.addAuxDescription("lastModified", String.format("%d", meta.getLastModified().getTime()));
            return ret;
        } catch (GalaxyFDSClientException e) {
            // Same not-found rule as in getFile: a 404 in the message gives null, and other client
            // errors are rethrown.
            if (e.getMessage().contains("status=404")) {
                logger.warn("src not found: {}", fd);
                return null;
            } else {
                logger.error("{}", e.toString());
                throw e;
            }
        } catch (Throwable t) {
            logger.error("{}", t.toString());
            throw new Exception(t.toString());
        }

    }
}
