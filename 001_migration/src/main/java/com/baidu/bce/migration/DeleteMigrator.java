/*
 * Verifies a deletion by looking the file up in the data source again: a lookup error queues it
 * for redo, and a returned descriptor marks it failed.
 */
package com.baidu.bce.migration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeleteMigrator extends Migrator {

    private final static Logger logger = LoggerFactory.getLogger(DeleteMigrator.class);

    @Override
    public void verify(FileDescriptor src) {
        FileDescriptor srcFd = null;
        try {
            srcFd = this.getDataSource().getFileDescriptor(src);
        } catch (Exception e) {
            this.getRedoList().add(src);
            logger.error("get fd from source error: {}", e.getMessage());
        }

        // Also null after a caught lookup error, so a redo entry is logged as deleted too.
        if (srcFd == null) {
            logger.info("succeeded to delete : {}", src.toString());
        } else {
            logger.info("failed to delete: {}", src.toString());
            this.getFailedFileList().add(src);
        }
    }
}
