/*
 * Reads objects from Alibaba Cloud OSS, either whole or as one byte range of a multi-part
 * descriptor, and fills in the descriptor's size and MD5 as it goes. getFile validates the
 * descriptor, issues a plain or ranged GET, reconciles the size with the server's content length,
 * reads the body fully into memory and settles the MD5. getFileDescriptor builds an enriched copy
 * of a descriptor from the object's metadata. When the copy names a valid part, it also calls
 * getFile on it so the download settles size and MD5. A missing key yields null instead of an
 * exception.
 */
package com.baidu.bce.migration;

import com.aliyun.oss.OSSClient;
import com.aliyun.oss.OSSException;
import com.aliyun.oss.model.GetObjectRequest;
import com.aliyun.oss.model.OSSObject;
import com.aliyun.oss.model.ObjectMetadata;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OssDataSource implements DataSource {

    private static final Logger logger = LoggerFactory.getLogger(OssDataSource.class);
    OSSClient client = null;

    /**
     * OSS error code for a missing object, matched to turn that case into a null result.
     */
    public static final String NOT_FOUND = "NoSuchKey";
    private List<FileDescriptor> fileList = null;
    /**
     * 2 GiB: 2*1024*1024 stays in int range before the long factor, giving 2147483648. Blocks at
     * or above this are refused, which keeps the size small enough for the int cast of the buffer
     * length.
     */
    public static final long MAX_BLOCK_SIZE = 2 * 1024 * 1024 * 1024L;

    public OSSClient getClient() {
        return client;
    }

    public void setClient(OSSClient client) {
        this.client = client;
    }

    public void setFileList(List<FileDescriptor> fileList) {
        this.fileList = fileList;
    }

    @Override
    public List<FileDescriptor> getFileList() {
        return this.fileList;
    }

    @Override
    public byte[] getFile(FileDescriptor fd) throws Exception {
        // srcBucketName wins when it is set; bucketName is the fallback.
        String bucketName = fd.getAuxDescription("srcBucketName");
        if (StringUtils.isEmpty(bucketName)) {
            bucketName = fd.getAuxDescription("bucketName");
        }
        String objectName = fd.getName();
        if (StringUtils.isEmpty(bucketName)
                || StringUtils.isEmpty(objectName)) {
            logger.error("no file specifed, bucket name: {}, object name: {}",
                    bucketName, objectName);
            throw new Exception("No file specified.");
        }
        if (fd.getTotalPartNum() < 1) {
            logger.error("file total part number({}) not supported.\n{}", fd.getTotalPartNum(), fd);
            throw new Exception("Wrong total part number of file.");
        }
        GetObjectRequest req = new GetObjectRequest(bucketName, objectName);
        // A multi-part descriptor must span exactly its size with an inclusive range. Start 0 and
        // end 1023 give 1024 bytes, so size must be 1024. Single-part descriptors fetch the whole
        // object and ignore the range fields.
        if (fd.getTotalPartNum() > 1) {
            long start = fd.getRangeStart();
            long end = fd.getRangeEnd();
            long len = end - start + 1;
            if (len != fd.getSize()) {
                logger.error("file range({}-{}) does not match the size {}\n{}",
                        start, end, fd.getSize(), fd);
                throw new Exception("File range does not match the size.");
            }
            req.setRange(start, end);
        }

        OSSObject obj = null;
        try {
           obj = client.getObject(req);
        } catch (OSSException e) {
            if (NOT_FOUND.equals(e.getErrorCode())) {
                logger.warn("file not found, {}",
                        fd);
                return null;
            } else {
                logger.error("error when get file: {}",
                        fd);
                throw e;
            }
        } catch (Throwable t) {
            logger.error("error when get file: {}",
                    fd);
            throw new Exception(t.toString());
        }

        ObjectMetadata meta = obj.getObjectMetadata();
        // For a whole-object read, the server's content length overrides the given size and is
        // written back into the descriptor, so callers see the corrected value.
        if (fd.getTotalPartNum() == 1
                && fd.getSize() != meta.getContentLength()) {
            logger.warn("given file size {} does match that get from oss, use oss' size instead: {}.\n{}",
                    fd.getSize(), meta.getContentLength(), fd);
            fd.setSize(meta.getContentLength());
        }

        // Closes the unread content stream before refusing the block.
        if (fd.getSize() >= MAX_BLOCK_SIZE) {
            logger.warn("file block is too large! {}",
                    fd);
            obj.getObjectContent().close();
            throw new Exception("File block is too large!");
        }

        byte[] ret = new byte[(int) fd.getSize()];
        if (fd.getSize() > 0) {
            InputStream objStream = obj.getObjectContent();
            try {
                int offset = 0;
                // read may return fewer bytes than asked, so this loops until the buffer is full.
                // An early end of stream becomes an IOException stating how many bytes arrived.
                while (offset < ret.length) {
                    int readLen = objStream.read(ret, offset, ret.length - offset);
                    if (readLen == -1) {
                        throw new IOException("object content ends at " + offset + " of " + ret.length + " bytes");
                    }
                    offset += readLen;
                }
            } catch (IOException e) {
                logger.error("error occurs when read content of object: {}",
                        fd);
                throw e;
            } finally {
                objStream.close();
            }
        } else {
            // A zero-size object gets an empty array and only has its stream closed.
            obj.getObjectContent().close();
        }

        // Parts, and descriptors without an MD5, get the hex MD5 of the bytes just read, since a
        // whole-object header would not describe a range. A whole object with a known MD5 takes
        // the server's Content-MD5 instead. That header is decoded from Base64 to raw bytes and
        // re-encoded as lowercase hex to match md5Hex's format. Without the header, the given MD5
        // stays.
        if (StringUtils.isEmpty(fd.getMd5())
                || fd.getTotalPartNum() > 1) {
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
        // Every setter below acts on ret, the result of fd.clone(), and not on fd.
        FileDescriptor ret = fd.clone();
        ObjectMetadata meta;
        try {
            meta = client.getObjectMetadata(bucketName, objectName);
            // Sets the MD5 from Content-MD5 first; getFile below may replace it.
            if (StringUtils.isEmpty(meta.getContentMD5())) {
                ret.setMd5(null);
            } else {
                ret.setMd5(Hex.encodeHexString(Base64.decodeBase64(meta.getContentMD5())));
            }
            // Invalid part fields mean the descriptor is taken as the whole object: size from the
            // content length, part 1 of 1, and no download. Otherwise getFile downloads into a
            // discarded buffer only to settle size and MD5 on ret. For a part, the MD5 becomes the
            // hash of the range. For a whole object, the metadata MD5 set above stays unless it
            // was empty, in which case the bytes are hashed.
            if (fd.getTotalPartNum() < 1
                || fd.getPartNum() < 1
                || fd.getSize() < 0) {
                ret.setSize(meta.getContentLength());
                ret.setTotalPartNum(1);
                ret.setPartNum(1);
            } else {
                getFile(ret);
            }
            String contentType = meta.getContentType();
            String contentDisposition = meta.getContentDisposition();
            String cacheControl = meta.getCacheControl();
            String contentMd5 = meta.getContentMD5();
            String contentEncoding = meta.getContentEncoding();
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
            // User metadata keys are copied with Constants.BOS_USER_META_PREFIX in front of each
            // key.
            Map<String, String> userMeta = meta.getUserMetadata();
            for (Map.Entry<String, String> each : userMeta.entrySet()) {
                ret.addAuxDescription(Constants.BOS_USER_META_PREFIX + each.getKey(), each.getValue());
            }
            // The last-modified time is stored as decimal epoch milliseconds.
            ret.addAuxDescription("lastModified", String.format("%d", meta.getLastModified().getTime()));
        } catch (OSSException e) {
            // A missing key on the metadata call returns null. Other OSS errors are rethrown
            // unchanged, and any other failure is wrapped as text, as in getFile.
            if (NOT_FOUND.equals(e.getErrorCode())) {
                logger.warn("src not found: {}", fd);
                return null;
            }
            logger.error("{}", e.toString());
            throw e;
        } catch (Throwable t) {
            logger.error("{}", t.toString());
            throw new Exception(t.toString());
        }
        return ret;
    }

}
