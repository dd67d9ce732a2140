/*
 * Verifies a rename by asking the destination for the renamed object's descriptor; nothing is
 * compared, and existence alone counts as success.
 */
package com.baidu.bce.migration;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 对象重命名功能。要求提供数据源和目的端的接口类。常用辅助描述字段:
 * <ul>
 * <li>srcBucketName（String类型），源空间名称</li>
 * <li>srcObjectName（String 类型），源对象名</li>
 * </ul>
 *
 */
public class BosRenameMigrator extends Migrator {
  private static Logger logger = LoggerFactory.getLogger(BosRenameMigrator.class);

  @Override
  public void verify(FileDescriptor src) {
    FileDescriptor dst = null;
    try {
      dst = getDataDestination().getFileDescriptor(src);
      logger.debug("got fd from dst {}", dst);
    } catch (Exception e) {
      logger.error("error occurs when get fd: {}\nerror msg: {}\n{}", src, e.getMessage(),
          ExceptionUtils.getStackTrace(e));
      // Unlike BosMigrator, a lookup exception sends the file to the redo list, while a null
      // descriptor below marks it failed.
      getRedoList().add(src);
      return;
    }

    if (dst == null) {
      getFailedFileList().add(src);
      logger.error("null dst file, migration failed\nsrc: {}\ndst: {}", src, dst);
      return;
    }

    logger.info("rename succeeded: {}", src);
  }
}
