/*
 * Verifies a metadata-only migration by fetching the destination's descriptor for the same object
 * and comparing its contentType and cacheControl with the source's. A lookup error, a missing
 * destination or a mismatch puts the source on the failed list; a match is only logged.
 */
package com.baidu.bce.migration;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 百度对象存储元数据迁移工具。校验时比较源和目的对象的 contentType 与 cacheControl。
 *
 */
public class BosMetaMigrator extends Migrator {
  private static final Logger logger = LoggerFactory.getLogger(BosMetaMigrator.class);

  /**
   * overrides verify.
   * 
   * @param src 源文件描述
   */
  @Override
  public void verify(FileDescriptor src) {
    // 查询 dst 对象，分片信息置为无效以便读取完整的元数据
    FileDescriptor fd = src.clone();
    // Setting the part number, size and total to -1 fails the part-validity check in
    // getFileDescriptor implementations such as BosDataSource, so only metadata is read and no
    // content is downloaded.
    fd.setPartNum(-1);
    fd.setSize(-1);
    fd.setTotalPartNum(-1);
    FileDescriptor dst = null;
    try {
      dst = getDataDestination().getFileDescriptor(fd);
      logger.debug("got fd from dst {}", dst);
    } catch (Exception e) {
      logger.error("error occurs when get fd: {}\nerror msg: {}\n{}", src, e.getMessage(),
          ExceptionUtils.getStackTrace(e));
      getFailedFileList().add(src);
      return;
    }

    if (dst == null) {
      getFailedFileList().add(src);
      logger.warn("null dst file, migration failed\nsrc: {}\ndst: {}", src, dst);
      return;
    }

    // StringUtils.equals treats two nulls as equal, so a header absent on both sides counts as a
    // match.
    if (StringUtils.equals(dst.getAuxDescription("contentType"),
        src.getAuxDescription("contentType"))
        && StringUtils.equals(dst.getAuxDescription("cacheControl"),
            src.getAuxDescription("cacheControl"))) {
      logger.info("migrated succ {} {}, {}/{}", src.getAuxDescription("bucketName"), src.getName(),
          src.getPartNum(), src.getTotalPartNum());
    } else {
      getFailedFileList().add(src);
      logger.error("src & dst not match, migration failed\nsrc: {}\ndst: {}", src, dst);
    }
  }
}
