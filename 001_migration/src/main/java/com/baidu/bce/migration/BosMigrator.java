/*
 * Verifies a content migration by looking up the destination descriptor for the source descriptor
 * and requiring the same MD5 and size. Lookup exceptions and mismatches go to the failed list. A
 * destination that returns no descriptor goes to the redo list instead.
 */
package com.baidu.bce.migration;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 百度对象存储迁移器。校验时比较目的对象的 MD5 和尺寸。
 *
 */
public class BosMigrator extends Migrator {
  private static Logger logger = LoggerFactory.getLogger(BosMigrator.class);

  @Override
  public void verify(FileDescriptor src) {
    // 查询 dst 对象属性
    FileDescriptor dst = null;
    try {
      dst = getDataDestination().getFileDescriptor(src);
      logger.debug("got fd from dst {}", dst);
    } catch (Exception e) {
      logger.error("error occurs when get fd: {}\nerror msg: {}\n{}", src, e.getMessage(),
          ExceptionUtils.getStackTrace(e));
      getFailedFileList().add(src);
      return;
    }

    // A null descriptor, returned for example by BosDataSource on a 404, sends the file to be
    // redone rather than marked failed.
    if (dst == null) {
      getRedoList().add(src);
      logger.error("null dst file, migration failed\nsrc: {}\ndst: {}", src, dst);
      return;
    }

    // 比较目的空间对象的 MD5 和尺寸
    if (!dst.getMd5().equals(src.getMd5()) || src.getSize() != dst.getSize()) {
      getFailedFileList().add(src);
      logger.error("src & dst not match, migration failed\nsrc: {}\ndst: {}", src, dst);
      return;
    }

    logger.info("migrated succ {} {}, {}/{}", src.getAuxDescription("bucketName"), src.getName(),
        src.getPartNum(), src.getTotalPartNum());
  }
}
