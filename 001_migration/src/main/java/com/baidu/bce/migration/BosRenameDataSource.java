/*
 * Acts as the source side of a rename task: it checks that the source object exists by reading its
 * metadata and never downloads content. getFile returns a shared empty array when the object
 * exists and null when it is missing. getFileDescriptor returns a clone whose MD5 comes from the
 * object's Content-MD5. A client must be set before use.
 */
package com.baidu.bce.migration;

import com.baidubce.BceServiceException;
import com.baidubce.services.bos.BosClient;
import com.baidubce.services.bos.model.ObjectMetadata;

import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 百度对象存储重命名任务数据源接口，只读取对象元数据。常用辅助描述字段:
 * <ul>
 * <li>srcBucketName: 源 Bucket 名，用于代替 bucketName</li>
 * </ul>
 *
 */
public class BosRenameDataSource implements DataSource {
  private static final Logger logger = LoggerFactory.getLogger(BosRenameDataSource.class);

  private BosClient client = null;
  private List<FileDescriptor> fileList;
  /**
   * Zero-length placeholder returned by each successful getFile; the same instance is handed out
   * every time.
   */
  private byte[] fileContentStub = new byte[0];

  @Override
  public byte[] getFile(FileDescriptor fd) throws Exception {
    // The metadata lookup serves only as an existence check; the descriptor it returns is
    // discarded.
    FileDescriptor newFd = getFileDescriptor(fd);
    if (newFd == null) {
      return null;
    }
    return fileContentStub;
  }

  @Override
  public void deleteTempFile(byte[] file, FileDescriptor fd) throws Exception {
    // do nothing
  }

  @Override
  public FileDescriptor getFileDescriptor(FileDescriptor fd) throws Exception {
    String bucketName = fd.getAuxDescription("srcBucketName");
    if (StringUtils.isEmpty(bucketName)) {
      bucketName = fd.getAuxDescription("bucketName");
    }
    String objectName = fd.getName();

    // Only the MD5 is refreshed on the clone; size and part fields stay as given in fd.
    FileDescriptor ret = fd.clone();
    try {
      ObjectMetadata objMeta = client.getObjectMetadata(bucketName, objectName);
      if (StringUtils.isEmpty(objMeta.getContentMd5())) {
        ret.setMd5(null);
      } else {
        // Content-MD5 holds the digest in base64; decoding it and hex-encoding the result gives
        // the same form that DigestUtils.md5Hex produces.
        ret.setMd5(Hex.encodeHexString(Base64.decodeBase64(objMeta.getContentMd5())));
      }
      return ret;
    } catch (BceServiceException e) {
      // A missing object yields null, and other service errors are logged and rethrown.
      if (e.getStatusCode() == 404) {
        logger.warn("src not found: {}", fd);
        return null;
      }
      logger.error("{} {} {}", e.getStatusCode(), e.getMessage(), e.getRequestId());
      throw e;
    }
  }

  public BosClient getClient() {
    return client;
  }

  public void setClient(BosClient client) {
    this.client = client;
  }

  public void setFileList(List<FileDescriptor> fileList) {
    this.fileList = fileList;
  }

  @Override
  public List<FileDescriptor> getFileList() {
    return fileList;
  }

}
