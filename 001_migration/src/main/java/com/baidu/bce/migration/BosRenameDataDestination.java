/*
 * Renames a BOS object within one bucket and checks whether the rename target exists.
 * getFileDescriptor looks up dstObjectName in the bucket named by srcBucketName, falling back to
 * bucketName. It returns a clone with the hex MD5, or null on a 404. putFile renames
 * srcObjectName, or the descriptor's name, to dstObjectName in that same bucket. getFile always
 * returns null, and setClient must be called first because the client starts null.
 */
package com.baidu.bce.migration;

import com.baidubce.BceServiceException;
import com.baidubce.services.bos.BosClient;
import com.baidubce.services.bos.model.ObjectMetadata;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 百度对象存储对象重命名功能的目的端接口。辅助描述字段:
 * <ul>
 * <li>srcObjectName，指定原对象名，用于代替 fileName</li>
 * <li>dstObjectName，指定目标对象名</li>
 * </ul>
 * 
 *
 */
public class BosRenameDataDestination implements DataDestination {
  private static final Logger logger = LoggerFactory.getLogger(BosRenameDataDestination.class);

  private BosClient client = null;

  @Override
  public FileDescriptor getFileDescriptor(FileDescriptor fd) throws Exception {
    String bucketName = fd.getAuxDescription("srcBucketName");
    if (StringUtils.isEmpty(bucketName)) {
      bucketName = fd.getAuxDescription("bucketName");
    }
    String objectName = fd.getAuxDescription("dstObjectName");
    if (StringUtils.isEmpty(objectName)) {
      // The target name has no fallback, so a missing dstObjectName fails before any request is
      // made.
      throw new Exception("no dstObjectName specified");
    }

    FileDescriptor ret = fd.clone();
    try {
      // The lookup is on the target name, so a non-null result means an object already sits at
      // dstObjectName.
      ObjectMetadata objMeta = client.getObjectMetadata(bucketName, objectName);
      if (StringUtils.isEmpty(objMeta.getContentMd5())) {
        ret.setMd5(null);
      } else {
        // The Base64 Content-MD5 is converted to hex, and a missing value leaves the MD5 null.
        ret.setMd5(Hex.encodeHexString(Base64.decodeBase64(objMeta.getContentMd5())));
      }
      return ret;
    } catch (BceServiceException e) {
      if (e.getStatusCode() == 404) {
        logger.warn("src not found: {}", fd);
        return null;
      }
      logger.error("{} {} {}", e.getStatusCode(), e.getMessage(), e.getRequestId());
      throw e;
    }
  }

  @Override
  public void putFile(byte[] file, FileDescriptor fd) throws Exception {
    String bucketName = fd.getAuxDescription("srcBucketName");
    if (StringUtils.isEmpty(bucketName)) {
      bucketName = fd.getAuxDescription("bucketName");
    }
    String srcObjectName = fd.getAuxDescription("srcObjectName");
    if (StringUtils.isEmpty(srcObjectName)) {
      // Without srcObjectName, the descriptor's own name is the object that gets renamed.
      srcObjectName = fd.getName();
    }
    // Source and target share one bucket, and dstObjectName is passed through without the
    // emptiness check made in getFileDescriptor.
    client.renameObject(bucketName, srcObjectName, fd.getAuxDescription("dstObjectName"));
  }

  @Override
  public byte[] getFile(FileDescriptor fd) throws Exception {
    // No content is ever read for a rename.
    return null;
  }
  
  public BosClient getClient() {
    return client;
  }

  public void setClient(BosClient client) {
    this.client = client;
  }
}
