/*
 * Turns a write into a server-side BOS copy. The bytes passed to putFile are not used. The source
 * bucket, the destination bucket and the destination name come from the descriptor's aux entries,
 * each falling back to the source's bucket or name when unset.
 */
package com.baidu.bce.migration;

import com.baidubce.services.bos.model.CopyObjectRequest;

import org.apache.commons.lang3.StringUtils;

/**
 * 百度对象存储对象复制功能的目的端接口，由 BOS 完成复制。辅助描述字段:
 * <ul>
 * <li>dstBucketName，目标空间，未指定时为源空间</li>
 * <li>dstObjectName，目标对象名，未指定时与源对象同名</li>
 * </ul>
 */
public class BosCopyDataDestination extends BosRenameDataDestination {

  @Override
  public FileDescriptor getFileDescriptor(FileDescriptor fd) throws Exception {
    // Works on a clone, so the caller's descriptor keeps its aux entries while the resolved names
    // go to the inherited lookup.
    FileDescriptor dst = fd.clone();
    dst.addAuxDescription("srcBucketName", dstBucketName(fd));
    dst.addAuxDescription("dstObjectName", dstObjectName(fd));
    return super.getFileDescriptor(dst);
  }

  @Override
  public void putFile(byte[] file, FileDescriptor fd) throws Exception {
    String srcBucketName = StringUtils.defaultIfEmpty(fd.getAuxDescription("srcBucketName"),
        fd.getAuxDescription("bucketName"));
    // Example: with aux bucketName=a and dstBucketName=b, the name x.txt copies a/x.txt to
    // b/x.txt.
    getClient().copyObject(
        new CopyObjectRequest(srcBucketName, fd.getName(), dstBucketName(fd), dstObjectName(fd)));
  }

  private String dstBucketName(FileDescriptor fd) {
    return StringUtils.firstNonEmpty(fd.getAuxDescription("dstBucketName"),
        fd.getAuxDescription("srcBucketName"), fd.getAuxDescription("bucketName"));
  }

  private String dstObjectName(FileDescriptor fd) {
    return StringUtils.defaultIfEmpty(fd.getAuxDescription("dstObjectName"), fd.getName());
  }
}
