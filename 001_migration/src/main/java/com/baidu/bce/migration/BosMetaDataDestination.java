/*
 * Reads a BOS object's metadata into a file descriptor and rewrites only an object's metadata,
 * never its bytes. getFileDescriptor looks up the object in the bucket named by dstBucketName,
 * falling back to bucketName, and copies its size, hex MD5 and headers into a clone of the
 * descriptor. putFile starts from the object's current metadata, overrides headers taken from the
 * descriptor's aux fields, and copies the object onto itself. getFile uses getFileDescriptor to
 * report whether the object exists. The client field starts null, so setClient must be called
 * before any other method.
 */
package com.baidu.bce.migration;

import com.baidubce.BceServiceException;
import com.baidubce.services.bos.BosClient;
import com.baidubce.services.bos.model.CopyObjectRequest;
import com.baidubce.services.bos.model.ObjectMetadata;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 百度存储作为目的数据源时的元数据接口。辅助描述字段:
 * <ul>
 * <li>dstBucketName: String，指定桶名，用于代替 bucketName</li>
 * </ul>
 * 
 *
 */
public class BosMetaDataDestination implements DataDestination {
  private static final Logger logger = LoggerFactory.getLogger(BosMetaDataDestination.class);

  /**
   * Returned by getFile to signal that the object exists; it carries no content because only
   * metadata is migrated.
   */
  private static final byte[] fileContentStub = new byte[0];

  private BosClient client = null;

  public BosClient getClient() {
    return client;
  }

  public void setClient(BosClient client) {
    this.client = client;
  }

  @Override
  public FileDescriptor getFileDescriptor(FileDescriptor fd) throws Exception {
    // A descriptor that already has a part count, a part number and a non-negative size skips the
    // remote lookup. For example, totalPartNum 1, partNum 1 and size 0 return a plain clone with
    // no request.
    if (fd.getTotalPartNum() >= 1 && fd.getPartNum() >= 1 && fd.getSize() >= 0) {
      return fd.clone();
    }
    String bucketName = fd.getAuxDescription("dstBucketName");
    if (StringUtils.isEmpty(bucketName)) {
      bucketName = fd.getAuxDescription("bucketName");
    }
    String objectName = fd.getName();

    FileDescriptor ret = fd.clone();
    try {
      ObjectMetadata objMeta = client.getObjectMetadata(bucketName, objectName);
      if (StringUtils.isEmpty(objMeta.getContentMd5())) {
        ret.setMd5(null);
      } else {
        // Content-MD5 holds the Base64 form of the 16-byte digest; decoding it and hex-encoding
        // gives the 32-character hex MD5 the descriptor stores.
        ret.setMd5(Hex.encodeHexString(Base64.decodeBase64(objMeta.getContentMd5())));
      }
      ret.setSize(objMeta.getContentLength());
      // The whole object is described as a single part numbered 1.
      ret.setTotalPartNum(1);
      ret.setPartNum(1);
      ret.addAuxDescription("contentDisposition", objMeta.getContentDisposition());
      ret.addAuxDescription("contentMd5", objMeta.getContentMd5());
      ret.addAuxDescription("contentType", objMeta.getContentType());
      ret.addAuxDescription("cacheControl", objMeta.getCacheControl());
      ret.addAuxDescription("contentEncoding", objMeta.getContentEncoding());
      // Stored as epoch milliseconds in decimal text.
      ret.addAuxDescription("lastModified",
          String.format("%d", objMeta.getLastModified().getTime()));
    } catch (BceServiceException e) {
      // A 404 means the object is absent, and null reports that to the caller. Other errors are
      // logged with their request id and rethrown.
      if (e.getStatusCode() == 404) {
        logger.warn("dst not found: {}", fd);
        return null;
      }
      logger.error("{} {} {}", e.getStatusCode(), e.getMessage(), e.getRequestId());
      throw e;
    }
    return ret;
  }

  @Override
  public void putFile(byte[] file, FileDescriptor fd) throws Exception {
    // 使用辅助描述中的 bucketName，如果指定的是 dstBucketName，则使用它
    String bucketName = fd.getAuxDescription("dstBucketName");
    if (StringUtils.isEmpty(bucketName)) {
      bucketName = fd.getAuxDescription("bucketName");
    }
    String objectName = fd.getName();

    // Starting from the current metadata keeps every field the descriptor does not override.
    ObjectMetadata meta = client.getObjectMetadata(bucketName, objectName);

    String contentDisposition = fd.getAuxDescription("contentDisposition");
    String contentType = fd.getAuxDescription("contentType");
    String cacheControl = fd.getAuxDescription("cacheControl");
    // A null aux value leaves the existing header unchanged rather than clearing it.
    if (contentDisposition != null) {
      meta.setContentDisposition(contentDisposition);
    }
    if (contentType != null) {
      meta.setContentType(contentType);
    }
    if (cacheControl != null) {
      meta.setCacheControl(cacheControl);
    }
    // 对象复制到自身，仅替换元数据
    CopyObjectRequest copyReq =
        new CopyObjectRequest(bucketName, objectName, bucketName, objectName);
    // Copying with new metadata replaces the headers while the content stays the same.
    copyReq.setNewObjectMetadata(meta);
    try {
      client.copyObject(copyReq);
    } catch (BceServiceException e) {
      logger.error("copy meta error: {}", e.getMessage());
      throw e;
    }
  }

  @Override
  public byte[] getFile(FileDescriptor fd) throws Exception {
    FileDescriptor tmp = getFileDescriptor(fd);
    if (tmp != null) {
      Utils.copyObjectFrom2nd(fd, tmp);
      // Null is returned instead when getFileDescriptor found no object.
      return fileContentStub;
    } else {
      return null;
    }
  }

}
